/*
 * Completion callback that makes a TaskPipeline dispatch its next queued task, but only while the
 * pipeline's running flag is set.
 */
package com.android.moblie.zmxy.antgroup.creditsdk.task.pipeline;

class PipelineDispatcher implements TaskCallback {
    final TaskPipeline pipeline;

    PipelineDispatcher(TaskPipeline pipeline) {
        this.pipeline = pipeline;
    }

    @Override
    public void onComplete() {
        if (this.pipeline.running) {
            this.pipeline.dispatchNext();
        }
    }
}
