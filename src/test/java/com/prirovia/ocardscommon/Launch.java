/*
 * Chooses the starting Host from the intro property, then prints the stage by name or number. It
 * lists the buttonIds of MainMenu's buttons at the menu, or InfoView's otherwise, then the project
 * name and card count. It asserts nothing.
 */
package com.prirovia.ocardscommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches Run in Robolectric as its host does and prints the screen it
 * reached and the buttons it shows. -Dintro=off starts with the introduction switched off.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() {
		Host host = "off".equals(System.getProperty("intro")) ? Host.atMainMenu() : new Host();
		StringBuilder out = new StringBuilder("\nscreen: ");
		int stage = host.screen.stage;
		out.append(stage == ReadingScreen.StageId.intro ? "introduction" : stage == ReadingScreen.StageId.menu ? "main menu" : "" + stage);
		out.append("\nbuttons:");
		for (Sprite s : stage == ReadingScreen.StageId.menu ? MainMenu.buttons : InfoView.buttons)
			out.append(' ').append(s.buttonId);
		out.append("\nconfig: ").append(AppState.projectName).append(", ").append(AppState.totalCards).append(" cards\n");
		System.out.println(out);
	}
}
