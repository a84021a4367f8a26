package util;

import java.io.Serializable;

/**
 * Carries either a successful result or an error code and message, and the constructor used
 * decides which.
 */
public class ResultObject implements Serializable {
    private boolean isError;
    private Object result =null;
    private String errmsg = null;
    /**
     * Stays 0 for successful results, since only the error constructor sets it.
     */
    private int type = 0;

    public static final int GEN_ERROR=1;


    public ResultObject(Object res){
        this.result=res;
        this.isError = false;

    }
    public ResultObject(int errType, String errmsg){
        type = errType;
        this.errmsg = errmsg;
        this.isError = true;
    }

    public int getErrorType(){
        return type;
    }

    public String getErrorMsg(){
        return this.errmsg;
    }

    public boolean isError(){
        return this.isError;
    }

    /**
     * Always null for objects built with the error constructor.
     */
    public Object getResult(){
        return result;
    }

}
