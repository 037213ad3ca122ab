package com.duanqu.qupai.sdk.android;

import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;

/**
 * Stand-in for the Qupai video recording SDK's (com.duanqu.qupai) recording service. There is
 * no recorder here: the session options are kept, nothing records.
 */
public class QupaiService {

    private VideoSessionCreateInfo sessionInfo;
    private ProjectOptions projectOptions;
    private UISettings uiSettings;
    private Object musicSource;

    public void initRecord(VideoSessionCreateInfo info, ProjectOptions options, UISettings ui) {
        sessionInfo = info;
        projectOptions = options;
        uiSettings = ui;
    }

    /** The source of more background music; null offers none. */
    public void hasMroeMusic(Object source) {
        musicSource = source;
    }
}
