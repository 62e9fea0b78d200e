/*
 * Saves the app key from an AgentRequest into PreferenceStore, then creates an AIUI agent from the
 * configuration PreferenceStore returns and the listener AiuiController supplies. It reports the
 * agent in an AgentResponse through the use case callback. When run through UseCaseHandler, that
 * response reaches the caller on the scheduler's result thread.
 */
package com.belvorio.sogood.mvp.usecase;

import android.content.Context;

import com.iflytek.aiui.AIUIAgent;
import com.belvorio.common.device.AppContextHolder;
import com.belvorio.sogood.base.AiuiController;
import com.belvorio.sogood.mvp.core.UseCase;
import com.belvorio.sogood.player.PreferenceStore;

public class AgentInitUseCase extends UseCase {

    @Override
    protected void executeUseCase(RequestValues request) {
        // Any request other than an AgentRequest fails this cast with a ClassCastException.
        initAgent(((AgentRequest)request));
    }

    protected void initAgent(AgentRequest request){
        Context appContext = AppContextHolder.getInstance().getApplicationContext();
        PreferenceStore.getInstance().setRequestKey(appContext, request.getAppKey());

        AIUIAgent agent = AIUIAgent.createAgent(appContext,
                PreferenceStore.getInstance().readAiuiConfig(appContext),
                AiuiController.getInstance().createListener());

        // Requires a callback to be set, as UseCaseHandler.execute does; the agent is passed on as
        // created.
        getCallback().onResult(new AgentResponse(agent));

    }

    public static final class AgentResponse implements ResponseValues{
        private AIUIAgent agent;

        public AgentResponse(AIUIAgent agent){
            this.agent = agent;
        }

        public AIUIAgent getAgent() {
            return agent;
        }
    }

    public static final class AgentRequest implements RequestValues{
        private String appKey;
        private String serial;

        public AgentRequest(String appKey, String serial){
            this.appKey = appKey;
            this.serial = serial;
        }

        public String getAppKey() {
            return appKey;
        }
    }
}
