// Stand-in for the AIR runtime's FREArray: an ActionScript array of FREObjects.
package com.adobe.fre;

/**
 * Keeps elements in a fixed-length Java array; unlike AIR's FREArray, its methods declare no
 * checked exceptions.
 */
public class FREArray extends FREObject {

	private final FREObject[] elements;

	//----------------------------------------------------------------------------------------------

	private FREArray(int length) {
		super(null);
		elements = new FREObject[length];
	}

	public static FREArray newArray(int numElements) {
		return new FREArray(numElements);
	}

	//----------------------------------------------------------------------------------------------

	public long getLength() {
		return elements.length;
	}

	public FREObject getObjectAt(long index) {
		return elements[(int) index];
	}

	public void setObjectAt(long index, FREObject value) {
		elements[(int) index] = value;
	}

	//----------------------------------------------------------------------------------------------

}
