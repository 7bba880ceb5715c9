package com.selrara.fiinote.export;

/**
 * What an exporter's buildPreview hands to the preview dialog: the first rendered file and its
 * size.
 */
public final class PreviewResult {
	public final String path;
	public final int width;
	public final int height;

	public PreviewResult(String path, int width, int height) {
		this.path = path;
		this.width = width;
		this.height = height;
	}
}
