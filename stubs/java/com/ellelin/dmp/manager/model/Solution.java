// Stand-in for the DMP platform's SDK: the solution descriptor that the DMP manager serves.
package com.ellelin.dmp.manager.model;

import java.util.List;

public class Solution {

	private List<Component> components;

	public List<Component> getComponents() {
		return components;
	}
}
