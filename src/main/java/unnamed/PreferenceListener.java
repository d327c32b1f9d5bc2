package unnamed;

// Notified when a preference value changes
public interface PreferenceListener{
	/**
	 * Called on the thread that made the put, while the Preferences lock is held, after every put.
	 */
	public void onChanged();
}
