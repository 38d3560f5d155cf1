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
  private List modules;
  private List plugins;
  
	public ModuleRegistry()
	{
    // Primary actions, in the order getPrimaryActions returns them; callers can read this list but
    // never add, remove or replace entries.
    modules = Collections.unmodifiableList(Arrays.asList(new GameLogic[]
      {
    	new ArcadeSnookerGame(),
    	new RegularSnookerGame(),
    	new OriginalSnookerGame(),
    	new CaromPracticeGame(),
      	new PracticePowerSnookerGame()
      }));
    
    // Secondary actions, built the same way; getSecondaryActions returns this same list on every
    // call.
    plugins = Collections.unmodifiableList(Arrays.asList(new GameLogic[]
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
	public final List getPrimaryActions()
  {
  	return modules;
  }
  
  @Override
  public final List getSecondaryActions()
  {
    return plugins;
  }
}
