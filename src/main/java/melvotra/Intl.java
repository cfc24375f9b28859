package melvotra;

/**
 * Internationalization of user-visible text.
 */
public class Intl
{
	/**
	 * Gets the text to show for a message. No translation tables ship, so it is the message itself.
	 * 
	 * @param msg   message text
	 * @return      text to show
	 */
	public static String intl(String msg)
	{
		return msg;
	}
}
