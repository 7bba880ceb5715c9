/*
 * Holds one listed item: whether it is a folder, the name shown and the path used to open it.
 */
package com.selrara.fiinote.file;

final class FileEntry
{
  public FileEntry(boolean isDir,String name,String path)
  {
     this.isDirectory = isDir;
     this.name = name;
     this.path = path;
  }

  public boolean isDirectory;
  public String name;
  public String path;
}
