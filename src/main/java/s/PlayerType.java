/*
 * Defines the account types a player can have, each carrying a display label, a fixed permission
 * set and per-type limits on post length, about-me length and relation count. Three private
 * constructors fill these in differently: one leaves every limit at zero, one builds on an
 * existing type's permission set with higher limits, and one takes the limits explicitly. Callers
 * ask questions through hasPermission, isGuest and isStaff rather than reading the sets directly,
 * and toString gives the label.
 */
package s;

import java.util.Arrays;
import java.util.EnumSet;

public enum PlayerType
{
	UNKNOWN("Unknown"),
	/**
	 * Built through the bare constructor, so guests get zero post, about-me and relation limits
	 * and are not marked email-validated.
	 */
	GUEST("Guest", Permission.LOGIN, Permission.TRANSIENT),
	/**
	 * The two numbers are the maximum post length and maximum relation count; the about-me limit
	 * is fixed at 2500 by this constructor for every type that uses it.
	 */
	MEMBER("Member", true, 1500, 80, new Permission[]{Permission.LOGIN, Permission.ALL_PROFILE_VISIBLE, Permission.CREATE_PRIVATE_GAMES, Permission.HAVE_RELATIONS, Permission.ENTER_TOURNAMENTS_AND_RANKED_GAMES, Permission.BUY_PREMIUM}),
	FACEBOOK_USER("Facebook Account", false, 1500, 80, new Permission[]{Permission.LOGIN, Permission.ALL_PROFILE_VISIBLE, Permission.CREATE_PRIVATE_GAMES, Permission.HAVE_RELATIONS, Permission.ENTER_TOURNAMENTS_AND_RANKED_GAMES}),
	PREMIUM_MEMBER("Premium Member", true, 1500, 80, new Permission[]{Permission.LOGIN, Permission.ALL_PROFILE_VISIBLE, Permission.CREATE_PRIVATE_GAMES, Permission.HAVE_RELATIONS, Permission.ENTER_TOURNAMENTS_AND_RANKED_GAMES, Permission.ADVERT_FREE_GAME_WINDOW, Permission.ADVERT_FREE_WEBSITE_WINDOW, Permission.CUE_CHOICE, Permission.BUY_PREMIUM, Permission.HAS_PREMIUM_PURCHASE}),
	MODERATOR("Moderator", true, 2500, 100, new Permission[]{Permission.IS_STAFF, Permission.LOGIN, Permission.ALL_PROFILE_VISIBLE, Permission.CREATE_PRIVATE_GAMES, Permission.HAVE_RELATIONS, Permission.ENTER_TOURNAMENTS_AND_RANKED_GAMES, Permission.ADVERT_FREE_GAME_WINDOW, Permission.CUE_CHOICE, Permission.EDIT_ANY_TOPIC, Permission.EDIT_ANY_POST, Permission.DELETE_ANY_POST, Permission.CHANGE_EMAIL_WITHOUT_VALIDATION, Permission.MODERATE_FORUMS, Permission.PERFORM_BOOT, Permission.MUTE_PLAYER, Permission.DELETE_GAMES, Permission.DO_ROOM_ANNOUNCEMENT, Permission.RUN_TOURNAMENTS, Permission.MODERATE_USER_PICS, Permission.VIEW_USER_LOG, Permission.VIEW_IP_ADDRESSES, Permission.VIEW_SUBSCRIPTION_PURCHASES}),
	/**
	 * Reuses MODERATOR's set, which exists here only because enum constants are built in
	 * declaration order and MODERATOR comes first. The set is copied and extended, so MODERATOR
	 * itself is unchanged; ADMIN also gains limits of 5000, 5000 and 100.
	 */
	ADMIN("Admin", MODERATOR.permissions, Permission.IS_ADMIN, Permission.VIEW_EMAIL_ADDRESSES, Permission.EDIT_OTHER_PLAYERS, Permission.DO_GLOBAL_ANNOUNCEMENT, Permission.CREATE_TOURNAMENTS, Permission.CREATE_LOBBY, Permission.EDIT_FORUMS, Permission.DELETE_ANY_TOPIC, Permission.HAVE_TASKS, Permission.SHOW_SERVLET_DETAILS, Permission.ASSIGN_TASKS, Permission.DO_COMPLETE_BLOCKS, Permission.TRANSFER_PREMIUM_PURCHASES),
	/**
	 * Stacks on ADMIN, which already contains everything from MODERATOR, so a site admin holds all
	 * three sets of permissions.
	 */
	SITE_ADMIN("Site Admin", ADMIN.permissions, Permission.CREATE_ADMINS, Permission.EDIT_ADVERTS, Permission.DELETE_FORUMS, Permission.USE_NEWSLETTERS),	
	BANNED_USER("Banned User"),	
	UNVALIDATED_USER("Unvalidated User"),	
	RE_UNVALIDATED_USER("Unvalidated (new email) User", Permission.ALL_PROFILE_VISIBLE),
	DEACTIVATED_ACCOUNT("Deactivated"),
	ACCOUNT_RETIRED("Account Retired", Permission.ALL_PROFILE_VISIBLE);
	
	/**
	 * Returned by both getDescription and toString, so changing it changes what users see as the
	 * type's name.
	 */
	private final String description;
	private final boolean emailValidated;
	private final int maxPostLength;
	private final int maxAboutMeLength;
	private final int maximumRelations;
	/**
	 * Each constant owns its own EnumSet, built fresh in its constructor, so adding permissions
	 * while building one type never leaks into another.
	 */
	private final EnumSet permissions;
	
	/**
	 * Used by restricted types such as banned, unvalidated and deactivated accounts: every limit
	 * is zero, email is not validated, and the type holds only the permissions listed, if any.
	 */
	private PlayerType(final String description, final Permission... permissions)
	{
		this.description = description;
		this.emailValidated = false;
		this.maxAboutMeLength = 0;
		this.maximumRelations = 0;
		this.maxPostLength = 0;
		// EnumSet.copyOf throws on an empty collection because it cannot infer the element type,
		// so types with no listed permissions need noneOf instead.
		if (permissions.length == 0)
		{
			this.permissions = EnumSet.noneOf(Permission.class);
		}
		else
		{
			this.permissions = EnumSet.copyOf(Arrays.asList(permissions));
		}
	}	
	
	/**
	 * Sets email validated and fixed limits of 5000 post length, 5000 about-me length and 100
	 * relations, then merges the listed permissions with the inherited set.
	 */
	private PlayerType(final String description, final EnumSet set, final Permission... permissions)
	{
		this.description = description;
		this.emailValidated = true;
		this.maxPostLength = 5000;
		this.maxAboutMeLength = 5000;
		this.maximumRelations = 100;
		if (permissions.length == 0)
		{
			this.permissions = EnumSet.noneOf(Permission.class);
		}
		else
		{
			this.permissions = EnumSet.copyOf(Arrays.asList(permissions));
		}
		// Adds into the freshly made copy, not into the passed set, so the source type keeps its
		// original permissions.
		this.permissions.addAll(set);
	}
	
	/**
	 * The fourth argument is the relation limit, not the about-me length; for example MODERATOR
	 * passes 2500 as its post length and 100 as its relation limit.
	 */
	private PlayerType(final String description,
					   final boolean emailValidated, 
					   final int maxPostLength,
					   final int maximumRelations, 
					   final Permission... permissions)
	{
		this.description = description;
		this.emailValidated = emailValidated;
		this.maxPostLength = maxPostLength;
		this.maxAboutMeLength = 2500;
		this.maximumRelations = maximumRelations;
		if (permissions.length == 0)
		{
			this.permissions = EnumSet.noneOf(Permission.class);
		}
		else
		{
			this.permissions = EnumSet.copyOf(Arrays.asList(permissions));
		}
	}	
	
	public final boolean hasPermission(final Permission permission)
	{
		return this.permissions.contains(permission);
	}
	
	public final String getDescription()
	{
		return this.description;
	}
	
	public final boolean isGuest()
	{
		// Matches only the GUEST constant by identity; other types without the LOGIN permission
		// are not counted as guests.
		if (this == GUEST)
		{
			return true;
		}
		return false;
	}
	
	public final boolean isStaff()
	{
		// True for MODERATOR, ADMIN and SITE_ADMIN, since the last two inherit IS_STAFF through
		// MODERATOR's set.
		return this.hasPermission(Permission.IS_STAFF);
	}
	
	public final String toString()
	{
		return this.description;
	}
}
