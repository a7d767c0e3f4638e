package syvavo.ironman3wp;

class TorsoPoseMesh extends valrarix._engine30.Mesh
{
	final IronManWallpaper wallpaper;
	
	TorsoPoseMesh(IronManWallpaper wallpaper)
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
