package com.selvodex.radios.playlist;

import com.selvodex.radios.metadata.MetadataExecutor;
import com.selvodex.radios.metadata.MetadataListener;
import com.selvodex.radios.track.Preset;
import com.selvodex.radios.track.Track;
import com.selvodex.radios.util.TrackDatabase;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks the current position in the track history kept in TrackDatabase. Moving past either end
 * adds a new random track at that end.
 */
public final class TrackSelector
{
    
    // Copied on each add, so a fetch thread can walk the listeners while another is added.
    final List trackListeners = new CopyOnWriteArrayList();

    /**
     * Every call starts a new metadata fetch thread for the current track.
     */
    public final Track getCurrentTrack()
    {
	this.fetchMetaData(currentTrack);
	return currentTrack;
    }
    
    final TrackDatabase database;
    
    private Track currentTrack = null;
    
    final public void addListener(MetadataListener listener)
    {
	this.trackListeners.add(listener);
    }
    
    private final Integer offset;
    private final Integer range;
    private final Integer maxHistory;
    
    private final Random random;
    
    final MetadataExecutor metaDataService;
    
    /**
     * The preset supplies the base URL, the lowest track number, the number range (its last
     * track) and a history limit that must not be negative. The database is opened and
     * closed around each use.
     */
    public TrackSelector(TrackDatabase database)
    {
	this.database = database;
	this.database.open();
	final Preset data = this.database.getDataSource();
	Track lastListened = this.database.getLastListenedTrack();
	this.database.close();
	this.baseUrl = data.getUrl();
	this.offset = data.getFirstTrack();
	this.range = data.getLastTrack();
	this.maxHistory = data.getMaxHistory();
	if (this.maxHistory < 0)
	{
	    throw new IllegalArgumentException("Max history value must be a natural!");
	}
	this.random = new Random();
	this.metaDataService = new MetadataExecutor();
	// If the history is empty, a random track is seeded so that currentTrack is never null.
	if (lastListened == null)
	{
    		final String url = "track" + randomTrackNumber() + ".mp3";
    	    	Track newTrack = new Track(url);
    		this.database.open();
    		long newTrackId = this.database.insertTrackFirst(newTrack);
    		lastListened = (Track)this.database.getTracksById(newTrackId).get(0);
    	    	this.database.close();	    
	}
	this.currentTrack = lastListened;
	// Start fetching meta data for the current track
	fetchMetaData(currentTrack); 
    }
    
    final String baseUrl;
    
    private void fetchMetaData(Track track)
    {
	Thread fetchThread = new Thread(new MetaDataFetcher(this, track));
	fetchThread.start();
    }
    
    /**
     * Picks a random track number between offset and offset + range.
     */
    private Integer randomTrackNumber()
    {
	// nextInt needs a positive bound, so range must be 0 or more. With offset 1 and range 9, the
	// draw is 1 to 10.
	return random.nextInt(this.range + 1) + offset;
    }

    public final Track nextTrack()
    {
	this.database.open();
	Track lastTrack = this.database.getLastTrack();
	if (this.currentTrack.getId() == lastTrack.getId()) // If we are playing the last track
	{
		String url = null;
		// Draws again until the file name is not already in the history, so each file appears at
		// most once while some file is unused. Positions run without gaps, so the history holds
		// every file once last minus first reaches the range.
		do
		{
    			url = "track" + randomTrackNumber() + ".mp3";
		}
		while (this.database.getTracksByFileName(url).size() > 0
			&& lastTrack.getIndex() - this.database.getFirstTrack().getIndex() < this.range);
		// Appended at the end. previousTrack inserts at the front instead.
		long id = this.database.insertTrack(new Track(url));
		this.currentTrack = (Track)this.database.getTracksById(id).get(0); 
	}
	else
	{
	    	this.currentTrack = this.database.getNextTrack(this.currentTrack);
	}
	// Persisted so that the next TrackSelector starts from this track.
	this.database.setLastListenedTrack(this.currentTrack);
	this.database.close();
	// The fetch starts after the database is closed, and the fetch thread opens it again on its
	// own.
	fetchMetaData(this.currentTrack);
	return this.currentTrack;
    }
    
    public final Track previousTrack()
    {
	this.database.open();
	Track firstTrack = this.database.getFirstTrack();
	if (this.currentTrack.getId() == firstTrack.getId()) // If we are playing the first track
	{
		String url = null;
		do
		{
    			url = "track" + randomTrackNumber() + ".mp3";
		}
		while (this.database.getTracksByFileName(url).size() > 0
			&& this.database.getLastTrack().getIndex() - firstTrack.getIndex() < this.range);
		// Inserted at the front, so the new track becomes the first one.
		long id = this.database.insertTrackFirst(new Track(url));
		this.currentTrack = (Track)this.database.getTracksById(id).get(0); 
	}
	else
	{
	    	this.currentTrack = this.database.getPreviousTrack(this.currentTrack);
	}
	this.database.setLastListenedTrack(this.currentTrack);
	this.database.close();
	fetchMetaData(this.currentTrack);
	return this.currentTrack;
    }
    
}
