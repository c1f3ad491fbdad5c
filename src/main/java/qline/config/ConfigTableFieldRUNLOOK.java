package qline.config;

public class ConfigTableFieldRUNLOOK extends ConfigTableObject // opcjonalne, czy wyglad ma sie zmieniac przy uruchamianiu programu
{   
	private boolean active;
	public void readDefinition(Tokenizer leks)
	{
		// Only an exact uppercase TRUE sets active, and any other word leaves it false.
		if(leks.testIdent().equals("TRUE"))
			active=true;
	}
	
	public boolean isActive()
	{
		return active;
	}
}
