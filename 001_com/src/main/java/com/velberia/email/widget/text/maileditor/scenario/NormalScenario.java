package com.velberia.email.widget.text.maileditor.scenario;

import com.velberia.email.widget.text.uilogic.scenario.ScenarioBase;

/**
 * The editor's one scenario: plain editing, with the behaviour of ScenarioBase.
 */
public class NormalScenario extends ScenarioBase {
}
