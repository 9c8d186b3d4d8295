/*
 * Holds one log message with the wall-clock time it was created.
 */
package com.Galrarel.USARadar;

public final class LogEntry
{
    public long timeMillis;
    public String text;

    public LogEntry(String text)
    {
        this.timeMillis = System.currentTimeMillis();
        this.text = text;
    }
}
