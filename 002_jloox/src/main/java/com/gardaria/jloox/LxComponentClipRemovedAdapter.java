package com.gardaria.jloox;

/** Resets the clip when the ancestor is removed. */
class LxComponentClipRemovedAdapter extends LxAncestorAdapter {
	
	private final LxComponent.Clip clip;
	
	LxComponentClipRemovedAdapter(LxComponent.Clip clip) {
	
	super();
	
	this.clip = clip;
	
	}
	
	/**
	 * Clears the clip once the ancestor is removed from its container.
	 */
	public void ancestorRemoved(LxAncestorEvent event) {
	
		clip.set(null);
		
	}
	
}
