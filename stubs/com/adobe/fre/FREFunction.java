// Stand-in for the AIR runtime's FREFunction: a function that the runtime calls by its name in a
// context's function map.
package com.adobe.fre;

public interface FREFunction {

	FREObject call(FREContext context, FREObject[] args);

}
