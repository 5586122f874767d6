/*
 * Sorts files newest first by last-modified time. Files with equal times, including two missing
 * files that both report 0, compare as equal.
 */
package com.yj.util;

import java.io.File;
import java.util.Comparator;

/**
 * 按修改时间排序，最新的在前
 */
public class FileModifiedTimeComparator implements Comparator<File> {
	@Override
	public int compare(File lhs, File rhs) {
		long l = lhs.lastModified();
		long r = rhs.lastModified();
		return l == r ? 0 : (l > r ? -1 : 1);
	}
}
