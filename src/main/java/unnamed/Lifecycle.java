/*
 * Abstract GameCanvas base that keeps the owning MIDlet given to setMidlet() and can ask the
 * platform to open the catalog URL.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

import com.ixtatec.wcp20103d.WCP20103D;

public abstract class Lifecycle extends javax.microedition.lcdui.game.GameCanvas
{
	protected MIDlet midlet;

	protected Lifecycle(boolean suppressKeyEvents)
	{
		super(suppressKeyEvents);
	}

	public void setMidlet(MIDlet m)
	{
		midlet = m;
	}

	public static boolean openCatalog(MIDlet m) throws ConnectionNotFoundException
	{
		// Under MIDP, a true result means the MIDlet must exit before the request is served;
		// ConnectionNotFoundException reaches the caller.
		return m.platformRequest(WCP20103D.catalogUrl);
	}
}
