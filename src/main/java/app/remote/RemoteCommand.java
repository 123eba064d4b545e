/*
 * Keeps one shared command object per protocol keyword: findOrCreate resolves text to a
 * ProtocolKeyword and returns its registered command, creating it on first use. Layer, resource
 * id, values and extras can be changed through chained setters, so a change made by one holder is
 * seen by every other holder. The string getters render values and extras for display, resolving
 * nested commands to localized strings.
 */
package app.remote;

import lordaZa.project.MainActivity;

import java.util.ArrayList;

public class RemoteCommand {
	/**
	 * Holds one command per distinct keyword text; entries are added but never removed, so it
	 * cannot outgrow the enum.
	 */
	private static final ArrayList registry = new ArrayList();
	
	public static RemoteCommand fromKeyword(ProtocolKeyword keyword) {
		return findOrCreate(keyword.toString());
	}
	
	/**
	 * Synchronized so concurrent callers cannot both miss the registry and register two commands
	 * for one keyword. Example: LEFT matches DECREMENT, whose text is Left; the first call creates
	 * a command with text Left, and later calls return that same object. Text matching no keyword
	 * yields null.
	 */
	public static synchronized RemoteCommand findOrCreate(String text) {
		ProtocolKeyword finalKeyword = null;
		ProtocolKeyword[] keywords = ProtocolKeyword.values();
		
		for (ProtocolKeyword keyword : keywords) {
			if (keyword.toString().equalsIgnoreCase(text)) {
				finalKeyword = keyword;
				break;
			}
		}
		
		if (finalKeyword != null) {
			for (Object item : registry) {
				RemoteCommand command = (RemoteCommand)item;
				if (command.toString().equalsIgnoreCase(finalKeyword.toString())) {
					return command;
				}
			}
			
			RemoteCommand command = new RemoteCommand(finalKeyword.toString(), 0);
			registry.add(command);
			return command;
		} else {
			return null;
		}
	}
	
	public int getLayer() {
		return layer;
	}
	
	public ArrayList getValues() {
		return values;
	}
	
	/**
	 * A nested command is shown as the app string for its resource id; other non-String values go
	 * through String.valueOf, so an Integer 5 becomes 5.
	 */
	public String[] getValueStrings() {
		String[] list = new String[values.size()];
		
		for (int i = 0; i < values.size(); i++) {
			if (values.get(i).getClass() == RemoteCommand.class) {
				list[i] = MainActivity.getAppContext().getString(((RemoteCommand)values.get(i)).getResourceId());
			} else if (values.get(i).getClass() == String.class) {
				list[i] = (String)values.get(i);
			} else {
				list[i] = String.valueOf(values.get(i));
			}
		}
		
		return list;
	}
	
	public String[] getExtraStrings() {
		String[] list = new String[extras.size()];
		
		for (int i = 0; i < extras.size(); i++) {
			if (extras.get(i).getClass() == RemoteCommand.class) {
				list[i] = MainActivity.getAppContext().getString(((RemoteCommand)extras.get(i)).getResourceId());
			} else if (extras.get(i).getClass() == String.class) {
				list[i] = (String)extras.get(i);
			} else {
				list[i] = String.valueOf(extras.get(i));
			}
		}
		
		return list;
	}
	
	public ArrayList getExtras() {
		return extras;
	}
	
	public int getResourceId() {
		return resourceId;
	}
	
	public RemoteCommand setLayer(int layer) {
		this.layer = layer;
		return this;
	}
	
	public RemoteCommand setValues(ArrayList values) {
		this.values = values;
		return this;
	}
	
	public RemoteCommand setExtras(ArrayList extras) {
		this.extras = extras;
		return this;
	}
	
	public RemoteCommand setResourceId(int resourceId) {
		this.resourceId = resourceId;
        return this;
	}
	
    private int layer = -1;
    
    private String text;
    private int resourceId;
    
    private ArrayList extras;
    private ArrayList values;
    
    private RemoteCommand(String text, int resourceId) {
    	this.text = text;
    	this.resourceId = resourceId;
    	this.extras = new ArrayList();
    	this.values = new ArrayList();
    }
    
    @Override
	public String toString() {
		return this.text;
	}

}
