package com.gardaria.gis;

import java.util.Vector;

/** This class is a basic way of storing geospatial information.
  * It may prove very important to be able to order, to raise a vector. 
  * (This functionality may be used later using a better way lo storing objects
  *  This class documentation will then be modified but the functionality should be kept the same in order
  * to still be able to read from a file the Vectors (specially LxGisLayer).
  * */
public class LxGisVector extends Vector{
	public LxGisVector(int len){
		// Capacity starts at len and grows by len; a len of 0 makes Vector double its capacity
		// instead.
		super(len,len);
	}
	 
	public boolean add(Object obj) {
		addElement(obj);
		return true;
	}
	
	/**
	 * Returns true even when obj was not present.
	 */
	public boolean remove(Object obj){
		// equivalent to remove(indexOf(o));
		removeElement(obj);
		return true;
	}
	
	/** equivalent to elementAt. First element has index 0.*/
	public Object get(int i){
		return elementAt(i);
	}
	
	/** moves element at the given index up to the last index.
	*/ 
	public void raise(int firstIndex){
		
		// The element bubbles to the end and the rest shift down: raise(1) on [a,b,c,d] gives
		// [a,c,d,b].
		for(int j = firstIndex; j< (size()-1) ; j++){
			 stepUp(j);
		}
	}
	
	
	/** moves element at the given index down to the first index.
	*/ 
	public void lower(int lastIndex){
		// lower(2) on [a,b,c,d] gives [c,a,b,d].
		for(int j = lastIndex; j>0 ; j--){
			stepDown(j);
		}
	}
	
	/** swaps element at given [index] with the one at index + 1.
	* @param index index of the Object to raise inside vector.
	*/ 
	public void stepUp(int index){
		swapElements(index+1, index);
	}
	
	/** swaps element at given [index] with the one at index - 1.
	* @param index index of the Object to lower inside vector.
	*/ 
	public void stepDown(int index){
		swapElements(index, index-1);
	}
	
	/** Swaps elements[i] and elements[j].
	*/
	public void swapElements(int i, int j){
 		// Out-of-range indexes are ignored silently, so stepUp on the last index does nothing.
 		if((i>=0 && i<this.size()) &&
      (j>=0 && j<this.size())){
			Object obj = elementAt(i);
			set(i,elementAt(j));
			set(j,obj);
		}
	}
}
