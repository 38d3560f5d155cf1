package com.zalnevan.client;

import com.zalnevan.engine.GameLogic;
import com.zalnevan.games.snooker.ArcadeSnookerGame;
import com.zalnevan.games.snooker.ArcadeSnookerVariant;
import com.zalnevan.games.snooker.CaromPracticeGame;
import com.zalnevan.games.snooker.CaromSession;
import com.zalnevan.games.snooker.KillerSnookerSession;
import com.zalnevan.games.snooker.OriginalSnookerGame;
import com.zalnevan.games.snooker.OriginalSnookerVariant;
import com.zalnevan.games.snooker.PowerSnookerGame;
import com.zalnevan.games.snooker.PracticePowerSnookerGame;
import com.zalnevan.games.snooker.RegularSnookerGame;
import com.zalnevan.games.snooker.RegularSnookerPractice;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Both lists are built once and wrapped as unmodifiable, so they can be returned directly.
 */
public final class ModuleRegistry extends ActionRegistry
{
  private List practiceGames;
  private List onlineGames;
  
	public ModuleRegistry()
	{
    // Practice games, in the order getPracticeGames returns them; callers can read this list but
    // never add, remove or replace entries.
    practiceGames = Collections.unmodifiableList(Arrays.asList(new GameLogic[]
      {
    	new ArcadeSnookerGame(),
    	new RegularSnookerGame(),
    	new OriginalSnookerGame(),
    	new CaromPracticeGame(),
      	new PracticePowerSnookerGame()
      }));
    
    // Online games, built the same way; getOnlineGames returns this same list on every
    // call.
    onlineGames = Collections.unmodifiableList(Arrays.asList(new GameLogic[]
      {
    	new ArcadeSnookerVariant(),
        new RegularSnookerPractice(),
    	new OriginalSnookerVariant(),
    	new KillerSnookerSession(),
        new CaromSession(),
        new PowerSnookerGame()
      }));
	}
	
	@Override
	public final List getPracticeGames()
  {
  	return practiceGames;
  }
  
  @Override
  public final List getOnlineGames()
  {
    return onlineGames;
  }
}
