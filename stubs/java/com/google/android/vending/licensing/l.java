// Stand-in for the licensing library's callback interface, which no registry serves: a allows, b does
// not allow, c reports an error, each with the server's code.
package com.google.android.vending.licensing;

public interface l
{
    void a(int reason);

    void b(int reason);

    void c(int errorCode);
}
