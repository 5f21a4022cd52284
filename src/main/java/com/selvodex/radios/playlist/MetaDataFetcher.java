/*
 * Runs on its own thread for one track. If the track lacks valid metadata, it fetches the metadata
 * from the playlist's base URL plus the track URL, applies it and saves the track. In every case
 * the finally block then hands the track to each registered listener.
 */
package com.selvodex.radios.playlist;

import com.selvodex.radios.metadata.Metadata;
import com.selvodex.radios.metadata.MetadataExecutor;
import com.selvodex.radios.metadata.MetadataListener;
import com.selvodex.radios.metadata.MetadataRetriever;
import com.selvodex.radios.track.Track;

import java.util.Iterator;

final class MetaDataFetcher implements Runnable
{
    
    private TrackSelector playlist;
    private Track track;
    
    MetaDataFetcher(TrackSelector playlist, Track track)
    {
	this.playlist = playlist;
	this.track = track;
    }
    
    @Override
    public final void run()
    {
	try
	{
	    if (!this.track.isValid())
	    {    	        	     
		MetadataExecutor metaDataService = this.playlist.metaDataService;
		// Plain concatenation: the track URL is appended to the base URL with nothing added
		// between them.
		final String url = this.playlist.baseUrl + track.getUrl();
		Metadata metaData;
		// Results come off one queue in completion order, so each fetch submits and takes its own
		// result while holding the executor.
		synchronized (metaDataService)
		{
		    metaDataService.execute(new MetadataRetriever(url));
		    metaData = metaDataService.takeMetadata();
		}
		this.track.applyMetadata(metaData);
		// Opened only around this single update, as TrackSelector does around each use.
		this.playlist.database.open();
		this.playlist.database.updateTrack(track);
		this.playlist.database.close();
	    }
	}
	catch (InterruptedException e)
	{
	    // If interrupted while waiting, the track keeps its old data, but listeners are still told
	    // below.
	    e.printStackTrace();
	}
	finally
	{
	    // Listeners run on this fetch thread, not on the UI thread.
	    Iterator it = this.playlist.trackListeners.iterator();
	    while (it.hasNext())
	    {
		MetadataListener listener = (MetadataListener)it.next();
		listener.onMetadataRetrieved(this.track);
	    }
	}
    }
    
}
