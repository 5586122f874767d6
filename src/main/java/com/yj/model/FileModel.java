/*
 * Holds one local image's selection flag, file path, folder name and rotation as plain fields. Its
 * getter and setter pairs only read and write those fields and check none of the values.
 */
package com.yj.model;

/**
 * 本机的一张图片：file_id "1" 选中 / "0" 未选中，file_path 文件路径，file_name 所在文件夹名，
 * file_rotate 旋转角度（度）。
 */
public class FileModel {
	private String file_id;
	private String file_path;
	private String file_name;
	private int file_rotate;

	public String getfile_id() {
		return file_id;
	}

	public void setfile_id(String file_id) {
		this.file_id = file_id;
	}

	public String getfile_path() {
		return file_path;
	}

	public void setfile_path(String file_path) {
		this.file_path = file_path;
	}

	public String getfile_name() {
		return file_name;
	}

	public void setfile_name(String file_name) {
		this.file_name = file_name;
	}

	public int getfile_rotate() {
		return file_rotate;
	}

	public void setfile_rotate(int file_rotate) {
		this.file_rotate = file_rotate;
	}
}
