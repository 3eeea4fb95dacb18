/*
 * Tracks the current folder path as a list of names, rendered as a slash-joined path.
 */
package net.daum.android.cloud.util;

import java.util.ArrayList;

public class CurrentFolderStack {
	private ArrayList<String> stack = new ArrayList<String>();
	public void push(String folderName) {
		stack.add(folderName);
	}
	public void pop() {
		// Callers must not pop an empty stack; remove(-1) throws IndexOutOfBoundsException.
		stack.remove(stack.size() - 1);
	}
	
	/**
	 * Pushing "a" then "b" gives "/a/b"; an empty stack gives "/".
	 */
	@Override
	public String toString() {
		String name = "";
		for (String fname : stack) {
			name += "/" + fname;
		}
		if (name.equals("")) {
			name = "/";
		}
		return name;
	}
}
