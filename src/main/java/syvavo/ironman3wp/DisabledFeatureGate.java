package syvavo.ironman3wp;

class DisabledFeatureGate extends valrarix._engine30.Mesh
{
	final IronManWallpaper handler;
	
	DisabledFeatureGate(IronManWallpaper handler)
	{
		this.handler = handler;
	}
	
	/**
	 * Always reports disabled, whatever the handler's state.
	 */
	@Override
	protected boolean isEnabled()
	{
		return false;
	}
}
