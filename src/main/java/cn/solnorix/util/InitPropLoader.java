/*
 * Finds the application's home directory, either from the text of initLoader.xml on the classpath
 * or from where the classpath root sits on disk. Each method builds its path string by trimming
 * trailing separators or cutting off directory segments.
 */
package cn.solnorix.util;

import java.io.InputStream;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

public class InitPropLoader {
	
	public static String getPath() {
	    String path = null;
	    path = InitPropLoader.class.getResource("/").getPath();
	    // For /srv/app/WEB-INF/classes/ this returns /srv/app/. Without WEB-INF/ the index is -1
	    // and substring throws.
	    int p = path.lastIndexOf("WEB-INF/");
	    path = path.substring(0, p);
	    return path;
	}
	  
	public static String getHome() {
		String home = null;
	    InputStream in = null;
	    
	    try {
	    	in = InitPropLoader.class.getResourceAsStream("/initLoader.xml");
	    	if (in != null) {
	    		SAXBuilder sb = new SAXBuilder();
	    		// do not resolve external entities
	    		sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    		sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    		Document doc = sb.build(in);
	    		home = doc.getRootElement().getText();
	    	}
	    	else {
	    		System.out.println("File initLoader.xml not found.");
	    	}
	    }
	    catch(Exception e) {
	    	System.out.println("Error loading initLoader.xml to find Home.");
	    }
	    finally {
	      try {
	    	  if (in != null)  in.close();
	      }
	      catch(Exception ioe) {
	    	  ioe.printStackTrace();
	      }
	    }
	    // A text of " /opt/app/ " becomes "/opt/app", and blank text becomes null.
	    if (home != null) {
	      home = home.trim();
	      while (home.endsWith("/") || home.endsWith("\\")) {
	        home = home.substring(0, home.length()-1);
	      }
	    }
	    if ("".equals(home)) {
	    	home = null;
	    }
	    return home;
	}
	  
	  public static String getWebHome() {
		  String home = null;
		  try {
			  home = InitPropLoader.class.getResource("/").getPath();
		  }
		  catch(Exception e) {
			  System.out.println("Error loading initLoader.xml to find Home.");
		  }
		  if (home != null) {
			  home = home.trim();
			  while (home.endsWith("/") || home.endsWith("\\")) {
				  home = home.substring(0, home.length()-1);
			  }
			  // Drops the last two segments, so /srv/app/WEB-INF/classes/ becomes /srv/app/ with a
			  // trailing slash. A root-level path such as /classes gives null.
			  String tem = home.substring(0, home.lastIndexOf("/"));
			  if ("".equals(tem)) {
				  home = null;
			  } else {
				  home = home.substring(0, home.lastIndexOf("/"));
				  home = home.substring(0, home.lastIndexOf("/"));
			  }
		  }
		  return home == null ? null : home + "/";
	  }
}
