/*
 * Base class holding a single long timestamp that starts at zero.
 */
package com.Galrarel.USARadar;

public class TimedObject {

    protected long timestamp = 0L;

}
