/*
 * Wraps a picture upload response: the fields inherited from BaseJsonModel plus a PictureValue
 * payload holding the success and fail maps.
 */
package com.lansatro.hezuba.model.upload;

import com.lansatro.hezuba.model.BaseJsonModel;

public class UploadPicModel  extends BaseJsonModel {

    private PictureValue value;

    public PictureValue getValue() {
        return value;
    }

    public void setValue(PictureValue value) {
        this.value = value;
    }

    /**
     * Prints only the PictureValue, not the inherited fields.
     */
    @Override
    public String toString() {
        return "UploadPicModel{" +
                "ValueModel=" + value +
                '}';
    }
}
