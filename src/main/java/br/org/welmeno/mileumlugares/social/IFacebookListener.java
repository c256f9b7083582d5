package br.org.welmeno.mileumlugares.social;

/**
 * Avisado pelo FacebookHelper quando o login no Facebook termina.
 */
public interface IFacebookListener {

	public void onCompleteLogin();
}
