// Stand-in for the Umeng push SDK's com.umeng.message.tag.TagManager: tags are kept in memory only.
package com.umeng.message.tag;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class TagManager {
	public final Set<String> tags = new HashSet<String>();

	public Result add(String... newTags) throws Exception {
		tags.addAll(Arrays.asList(newTags));
		return new Result(tags.size());
	}

	public Result delete(String... oldTags) throws Exception {
		tags.removeAll(Arrays.asList(oldTags));
		return new Result(tags.size());
	}

	public static class Result {
		/**
		 * Fixed "ok" here, whereas Umeng's SDK takes the status from its server's answer.
		 */
		public final String status = "ok";
		public final int count;

		Result(int count) {
			this.count = count;
		}

		@Override
		public String toString() {
			return "status:" + status + ", count:" + count;
		}
	}
}
