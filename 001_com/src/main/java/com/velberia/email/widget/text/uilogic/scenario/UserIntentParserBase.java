/*
 * Base user intent parser with no behaviour of its own. Installing a scenario and flowInto do
 * nothing, and removeScenario, getCurrentScenario and getEventSource return null.
 * setCurrentScenario selects by scenario class rather than by instance, so subclasses that keep
 * scenarios must look them up by type.
 */
package com.velberia.email.widget.text.uilogic.scenario;

import com.velberia.email.widget.text.uilogic.IUserIntentParser;
import com.velberia.email.widget.text.uilogic.event.EventSource;
import com.velberia.email.widget.text.uilogic.event.UIPEvent;

public class UserIntentParserBase implements IUserIntentParser {
    @Override
    public void installScenario(IScenario scenario) {

    }

    @Override
    public IScenario removeScenario(IScenario scenario) {
        return null;
    }

    @Override
    public <ScenarioType extends IScenario> void setCurrentScenario(Class<ScenarioType> sceneType) {

    }

    @Override
    public IScenario getCurrentScenario() {
        return null;
    }

    @Override
    public void flowInto(UIPEvent event) {

    }

    @Override
    public EventSource getEventSource() {
        return null;
    }
}
