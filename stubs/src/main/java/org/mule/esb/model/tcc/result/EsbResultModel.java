/* Stand-in for the ESB call result: success flag, returned value and failure reason. */
package org.mule.esb.model.tcc.result;

public class EsbResultModel {

    private final boolean successed;
    private final Object returnValue;
    private final String exceptionDesc;

    public EsbResultModel(boolean successed, Object returnValue, String exceptionDesc) {
        this.successed = successed;
        this.returnValue = returnValue;
        this.exceptionDesc = exceptionDesc;
    }

    public boolean isSuccessed() {
        return successed;
    }

    public Object getReturnValue() {
        return returnValue;
    }

    public String getExceptionDesc() {
        return exceptionDesc;
    }
}
