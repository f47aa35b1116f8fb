package com.gardaria.jloox;

/** Clears the animation target when the ancestor is removed. */
class LxComponentAnimationRemovedAdapter extends LxAncestorAdapter {
	
	private final LxComponent.Animation animation;
	
	LxComponentAnimationRemovedAdapter(LxComponent.Animation animation) {
	
	super();
	
	this.animation = animation;
	
	}
	
	/**
	 * Drops the animation target once the ancestor is removed from its container.
	 */
	public void ancestorRemoved(LxAncestorEvent event) {
		
		animation.setTarget(null);
	
	}
	
}
