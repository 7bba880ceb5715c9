package com.selrara.fiinote.editor.filter;

/**
 * Lists the types of Kernels available for the filter, including the identity kernel
 * {@link #KERNEL_NONE}, which leaves the points unchanged.
 */
public enum KernelType {
  /**
   * Order must match SmoothingKernel.KERNELS, which is indexed by ordinal.
   */
  KERNEL_NONE,
  KERNEL_GAUSSIAN_5,
  KERNEL_GAUSSIAN_11,
  KERNEL_SAVITZKY_GOLAY_5,
  KERNEL_SAVITZKY_GOLAY_11;
}
