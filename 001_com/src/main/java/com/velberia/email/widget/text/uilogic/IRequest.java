package com.velberia.email.widget.text.uilogic;

/**
 * A request sent into the editor's UI logic, carried by a UIPEvent.
 */
public interface IRequest {
}
