// Stand-in for the Umeng push SDK's com.umeng.message.PushAgent: it keeps the push state in memory
// and contacts no server.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.tag.TagManager;

import java.util.HashSet;
import java.util.Set;

public class PushAgent {
	private static PushAgent instance;

	public boolean started;
	public boolean enabled;
	/** Each alias as "aliasType:alias". */
	public final Set<String> aliases = new HashSet<String>();
	private final TagManager tagManager = new TagManager();

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void onAppStart() {
		started = true;
	}

	public void enable() {
		enabled = true;
	}

	public TagManager getTagManager() {
		return tagManager;
	}

	public boolean addAlias(String alias, String aliasType) throws Exception {
		return aliases.add(aliasType + ":" + alias);
	}

	public boolean removeAlias(String alias, String aliasType) throws Exception {
		return aliases.remove(aliasType + ":" + alias);
	}
}
