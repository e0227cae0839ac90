/*
 * Creates the native-extension contexts by reflection. The context type string names a class in
 * com.dalratro.extensions, which is loaded and built with its no-argument constructor. Any failure
 * is logged and yields a null context, and initialize and dispose do nothing.
 */
package com.dalratro.extensions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class Extension implements FREExtension {

	//----------------------------------------------------------------------------------------------
	// Implementation public FREExtension
	//----------------------------------------------------------------------------------------------

	@Override
	@SuppressWarnings("unchecked")
	public FREContext createContext(String contextType) {
		FREContext context = null;
		
		try {
			
			ExtensionUtils.log(getClass(), "Creating extesion context: com.dalratro.extensions." + contextType);
			// A contextType of "StoreContext" resolves to com.dalratro.extensions.StoreContext; a
			// name with no matching class, or a class that cannot be instantiated, throws and
			// lands in the catch below.
			Class<FREContext> contextClass = (Class<FREContext>) Class.forName("com.dalratro.extensions." + contextType);
			context = contextClass.newInstance();

		} catch (Exception e) {
			// The context is still null here, so a failed lookup returns null to the runtime.
			ExtensionUtils.log(getClass(), e);
		}
		
		return context;
	}

	//----------------------------------------------------------------------------------------------

	@Override
	public void dispose() {
		// Do nothing
	}

	//----------------------------------------------------------------------------------------------

	@Override
	public void initialize() {
		// Do nothing
	}

	//----------------------------------------------------------------------------------------------

}
