// Stand-in for the Minecraft server's Bukkit API: the sounds the plug-in plays.
package org.bukkit;

public enum Sound { UI_BUTTON_CLICK, BLOCK_BELL_USE }
