package syvavo.ironman3wp;

class ArcPoseMesh extends valrarix._engine30.Mesh
{
	final IronManWallpaper wallpaper;
	
	ArcPoseMesh(IronManWallpaper wallpaper)
	{
		this.wallpaper = wallpaper;
	}
	
	/**
	 * Always reports disabled, whatever the wallpaper's state.
	 */
	@Override
	protected boolean isEnabled()
	{
		return false;
	}
}
