/*
 * Carries a single serviceCalled flag that is false on construction. Subclasses can read it
 * directly, and other code reads and writes it through the accessors.
 */
package com.dalnetix.providerchina.beans.general;

public class BaseModel
{
    protected boolean serviceCalled = false;
    
    public boolean isServiceCalled()
    {
        return serviceCalled;
    }
    
    public void setServiceCalled(boolean serviceCalled)
    {
        this.serviceCalled = serviceCalled;
    }
}
