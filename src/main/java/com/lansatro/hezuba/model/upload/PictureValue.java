/*
 * Holds the result of a picture upload as two String-keyed maps: Integer values for entries that
 * succeeded and a BaseJsonModel response for each entry that failed.
 */
package com.lansatro.hezuba.model.upload;

import com.lansatro.hezuba.model.BaseJsonModel;

import java.util.Map;

public class PictureValue {

    private Map<String,Integer> success;
    private Map<String,BaseJsonModel> fail;

    public Map<String, Integer> getSuccess() {
        return success;
    }

    public void setSuccess(Map<String, Integer> success) {
        this.success = success;
    }

    public Map<String, BaseJsonModel> getFail() {
        return fail;
    }

    public void setFail(Map<String, BaseJsonModel> fail) {
        this.fail = fail;
    }

    /**
     * Prints both maps through their own toString, so a map that was never set shows as "null".
     */
    @Override
    public String toString() {
        return "PictureValue{" +
                "success=" + success +
                ", fail=" + fail +
                '}';
    }
}
