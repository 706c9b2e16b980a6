// Stand-in for the DMP platform's SDK: a component of a solution and its root instance.
package com.ellelin.dmp.manager.model;

public class Component {

	private String name;
	private Instance rootInstance;

	public String getName() {
		return name;
	}

	public Instance getRootInstance() {
		return rootInstance;
	}

	public static class Instance {

		private String url;

		public String getUrl() {
			return url;
		}
	}
}
