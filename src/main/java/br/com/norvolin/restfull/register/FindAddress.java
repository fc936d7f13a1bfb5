/*
 * Builds an authorized GET that looks up an address by postal code and returns it wrapped in a
 * RequestAsyncTask tagged 90247.
 */
package br.com.norvolin.restfull.register;

import android.content.Context;

import br.com.norvolin.restfull.RequestAsyncTask;
import br.com.norvolin.restfull.RequestMethodConnection;

import java.net.HttpURLConnection;

public class FindAddress {

    public static RequestAsyncTask getAddressByZipCode(String zipCode, Context context, String REQUEST_URL, String authorizationToken){
        // Hyphens are removed before appending, so "12345-678" becomes
        // ".../address/address/zip_code/12345678"; zipCode must be non-null.
        String url = REQUEST_URL +"address/address/zip_code/"+zipCode.replace("-","");

        HttpURLConnection con = new RequestMethodConnection()
                .requestConnection(
                        url,
                        "GET",
                        authorizationToken
                );

        return new RequestAsyncTask(context, con, 90247);
    }
}
