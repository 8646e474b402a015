package com.velberia.email.widget.text.uilogic;

import com.velberia.email.widget.text.uilogic.event.EventSource;
import com.velberia.email.widget.text.uilogic.event.UIPEvent;
import com.velberia.email.widget.text.uilogic.scenario.IScenario;

/**
 * Turns the user's events into intents and hands them to the current scenario.
 */
public interface IUserIntentParser {
    void installScenario(IScenario scenario);

    IScenario removeScenario(IScenario scenario);

    <ScenarioType extends IScenario> void setCurrentScenario(Class<ScenarioType> sceneType);

    IScenario getCurrentScenario();

    /**
     * The event goes to the current scenario, which passes it to the editor it holds.
     */
    void flowInto(UIPEvent event);

    EventSource getEventSource();
}
