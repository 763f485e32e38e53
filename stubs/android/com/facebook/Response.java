// Stands in for Facebook's SDK: the answer to a Graph request.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
	private final GraphObject graphObject;

	Response(GraphObject graphObject) {
		this.graphObject = graphObject;
	}

	/** The answer's object, or null when the request failed. */
	public GraphObject getGraphObject() {
		return graphObject;
	}

	@Override
	public String toString() {
		return "{Response: " + (graphObject == null ? "error" : graphObject.getInnerJSONObject()) + "}";
	}
}
