// Stand-in for the AdColony ad service, which no registry here serves. It shows no ads.
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {

	void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
