/*
 * On each timer tick, while playing is set, the inner player preloads its next item.
 */
package com.cyrolin.p2f.p2fplayer;

import java.util.TimerTask;

class PlayTimerTask
extends TimerTask
{
private final P2fPlayer player;

PlayTimerTask(P2fPlayer player)
{
this.player = player;
}

@Override
public void run()
{
if (player.playing)
{
  this.player.comicPlayer.preloadNext();
}
}

}
