package com.gardaria.gis;

/** This class is a set of useful functions for GIS applications.
  * Actually is this function that every geographic application needs to convrt data
  * to World coordinates. If you are willing ot implement your functions, make sure
  * they are declared static in order to facilitate the calls.
  */
public class LxGisUtils {
  /**
   * Returns the decimal value of an character array (warning: base ten)
   * @param array the array where the char.
   * @param start index of the first char we want to read.
   * @param length length of the array to parse.
   */
  public static int decodeInt(byte []array, int start,int length){
    // Leading non-digits are skipped, then digits are read up to the first non-digit. A minus sign
    // is ignored, so "x-42y" gives 42, and no digits at all gives 0. Values past Integer.MAX_VALUE
    // wrap.
    int val = 0;
    int i = start;
    
    while (i < start + length && !Character.isDigit((char)array[i]))
      ++i;
    while(i<start+length && Character.isDigit((char)array[i])){
      val=val*10+((char)array[i]-'0');
      ++i;
    }
    return(val);
  }


  /** Convert from Degrees Minutes Seconds format to decimal format.
    * The degrees parameter must be always positive and the sign parameter
    * tells to the method if the decimal result must be negative.
    *
    * @param degrees Degrees
    * @param minutes Minutes
    * @param seconds Seconds
    * @param sign tells if the decimal value is negative or not.
    */
  public static double DMSToDeg(int degrees,int minutes,int seconds,boolean sign){
    double r;
    
    r=(double)degrees+(double)minutes/60.+(double)seconds/(60.*60.);
    
    // sign true means positive: 45, 30, 36 give 45.51, or -45.51 with sign false.
    if(!sign){
      r=-r;
    }
    
    return (r);
  }

}
