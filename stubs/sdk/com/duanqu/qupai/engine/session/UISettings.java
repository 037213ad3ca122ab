package com.duanqu.qupai.engine.session;

/**
 * Stand-in for the Qupai video recording SDK's (com.duanqu.qupai) recorder screen switches.
 */
public abstract class UISettings {

    public abstract boolean hasImporter();

    public abstract boolean hasEditor();

    public abstract boolean hasGuide();

    public abstract boolean hasSkinBeautifer();
}
