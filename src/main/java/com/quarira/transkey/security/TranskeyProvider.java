/*
 * Security Provider subclass whose constructor fills its entries through ProviderRegistrar under
 * doPrivileged. Its register method installs one instance in the JCA provider list at most once
 * per process. putEntries builds a single key by passing a value through nested
 * QuaviFenUtils.storeAndTranslate calls and stores it with put. The class lock and the static
 * registered flag guard registration; a SecurityException leaves the flag false, so a later call
 * tries again.
 */
package com.quarira.transkey.security;

import app.quavifen.QuaviFenUtils;

import com.quarira.transkey.pattern.zhanghai.na;
import com.quarira.transkey.strings.ProviderStrings;

import java.security.AccessController;
import java.security.Provider;
import java.security.Security;

public final class TranskeyProvider extends Provider {

	private static final String PROVIDER_TAG = "";
	public static final String PROVIDER_INFO = "";
	private static boolean registered = false;

	public TranskeyProvider() {
		super("", 0.1, "");
		AccessController.doPrivileged(new ProviderRegistrar(this));
	}

	public static void register() { 
		synchronized (TranskeyProvider.class) {
			if (registered){
				return;
			}
			try { 
				// Construction runs putEntries through the registrar, so the entries exist before
				// the provider is added to the list.
				TranskeyProvider provider = new TranskeyProvider();
				Provider[] ps = Security.getProviders();
				// insert ahead of the matching provider, otherwise append at the end
				for (int i = 0; i < ps.length; i++) {
					if( ps[i].getName().equals(ProviderStrings.decode("")) ) {
						// insertProviderAt counts positions from 1, so passing the 0-based index i
						// puts the new provider just before ps[i]. If the match is ps[0], position
						// 0 is below 1, and Security then adds the provider at the end.
						Security.insertProviderAt(provider, i);
						registered = true;
						return;
					}
				}
				Security.addProvider(provider);
				registered = true;
			} catch (SecurityException e) {
				System.out.println( new StringBuilder().insert(0, na.g("")) .toString() + e);
			}
		}
	}

	private void putEntries() {
		// each call takes the result of the nested one; the outermost result becomes the key
		put(QuaviFenUtils.storeAndTranslate("", this,
				QuaviFenUtils.storeAndTranslate("", this,
				QuaviFenUtils.storeAndTranslate("", this,
				QuaviFenUtils.storeAndTranslate("", this,
				QuaviFenUtils.storeAndTranslate("", this,
				QuaviFenUtils.storeAndTranslate("", this,
				QuaviFenUtils.storeAndTranslate("", this,
				QuaviFenUtils.storeAndTranslate("", this,
				QuaviFenUtils.storeAndTranslate("", this,
				QuaviFenUtils.storeAndTranslate("", this,
				QuaviFenUtils.storeAndTranslate("", this,
				QuaviFenUtils.storeAndTranslate("", this,
				QuaviFenUtils.storeAndTranslate("", this,
				QuaviFenUtils.storeAndTranslate("", this,
				QuaviFenUtils.storeAndTranslate("", this,
				QuaviFenUtils.storeAndTranslate("", this,
				QuaviFenUtils.storeAndTranslate("", this,
				QuaviFenUtils.storeAndTranslate("", this,
				QuaviFenUtils.storeAndTranslate("", this,
				QuaviFenUtils.storeAndTranslate("", this,
				QuaviFenUtils.storeAndTranslate("", this,
				QuaviFenUtils.storeAndTranslate("", this, ProviderStrings.decode(""),
				""), ""), ""),
				""),
				""),
				""),
				""),
				""),
				""), ""),
				""), ""), ""),
				""), ""),
				""),
				""),
				""),
				""),
				""),
				""),
				""),
				na.g(""));
	}

	/**
	 * Called from ProviderRegistrar.run; it only calls putEntries on the instance it is given.
	 */
	public static void initProvider(TranskeyProvider self) {
		self.putEntries();
	}
}
