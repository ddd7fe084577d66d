/*
 * Builds the import topic for an access code, checks a topic against it, and adds or strips the
 * /topics/ path prefix.
 */
package app.messaging;

import app.model.AccessCode;

public abstract class TopicNames {
	public static String importTopicFor(AccessCode code) {
		return "import_" + code.toString();
	}
	
	public static boolean matchesImportTopic(String topic, AccessCode code) {
		return code != null && topic.startsWith("import_") && topic.equals(importTopicFor(code));
	}
	
	public static String toTopicPath(String topic) {
		return "/topics/" + topic;
	}
	
	public static String fromTopicPath(String topic) {
		// Without the prefix the result is null: /topics/import_x gives import_x.
		if (topic.startsWith("/topics/")) {
			return topic.substring("/topics/".length());
		}
		return null;
	}
}
