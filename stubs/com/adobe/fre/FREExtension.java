// Stand-in for the AIR runtime's FREExtension (com.adobe.fre is served by no registry): the
// interface that the runtime loads an extension's initializer through.
package com.adobe.fre;

public interface FREExtension {

	void initialize();

	FREContext createContext(String contextType);

	void dispose();

}
