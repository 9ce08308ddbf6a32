/*
 * Sends pending tax payment transactions to the matching tax server once the device is online. A
 * worker thread prepares the shared Variables holders, then handles each pending transaction in
 * turn. It posts a SOAP request through DataUploadServiceHelper, parses the reply with
 * parseSoapResponse and builds either a success message or a fallback message. It then marks the
 * transaction transferred, saves the message as a notification and broadcasts it. The uploading
 * flag stops a later start from launching another worker while one runs; the worker clears it and
 * stops the service.
 */
package com.norledor.nmc.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.norledor.nmc.bl.NotificationManager;
import com.norledor.nmc.bl.TransactionManager;
import com.norledor.nmc.bl.UserManager;
import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Connectivity;
import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.SOAPResponseXMLParser;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dal.BackOfficeDBHelper;
import com.norledor.nmc.dal.DBHelper;
import com.norledor.nmc.dal.DataUploadServiceHelper;
import com.norledor.nmc.entities.MultiMediaNotification;
import com.norledor.nmc.entities.SoapResponse;
import com.norledor.nmc.entities.Transaction;
import com.norledor.nmc.helpers.ValidationHelper;
import com.norledor.nmc.smartnashik.R;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

//This class is to upload the data from the device to the server in background
public class TransactionUploadService extends Service {

    TransactionManager transactionManager = new TransactionManager();
    NotificationManager notificationManager = new NotificationManager();
    UserManager userManager = new UserManager();
    boolean uploading = false;

    void sendDisplayMessage(String msg) {
        Intent intent = new Intent("com.norledor.nmc.smartnashik.DISPLAY_MESSAGE");
        intent.putExtra("notification_saved", true);
        intent.putExtra("msg", msg);
        // Setting the package limits delivery to receivers in this app, unlike the matching
        // broadcast in DataUploadService.
        intent.setPackage(getPackageName());
        getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Parses the reply in two passes with one reader and one SOAPResponseXMLParser handler. The
     * first pass reads the SOAP envelope, and GetReturnData yields the embedded return payload,
     * which is itself XML and is fed to the same reader. The result is read from the handler only
     * after that second pass. The method returns null when the payload is blank or when any step
     * throws, and the exception is logged.
     */
    SoapResponse parseSoapResponse(String xmlSoapResponse) {
        SoapResponse soapResponse = null;
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();

            XMLReader xr = sp.getXMLReader();
            SOAPResponseXMLParser soapParser = new SOAPResponseXMLParser();
            xr.setContentHandler(soapParser);
            InputSource soapResponseSource = new InputSource();
            soapResponseSource.setCharacterStream(new StringReader(xmlSoapResponse));

            xr.parse(soapResponseSource);// parse xml

            String returnXMLData = soapParser.GetReturnData();

            //The returned data is itself XML and is parsed a second time
            if(!ValidationHelper.isNullOrBlank(returnXMLData))
            {
                InputSource returnDataSource = new InputSource();
                returnDataSource.setCharacterStream(new StringReader(returnXMLData));
                xr.parse(returnDataSource);

                soapResponse = soapParser.getSoapResponse();
            }

        } catch (Exception ex) {
            AppLogging.Log(ex);
        }

        return soapResponse;
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        //Checking for the internet connectivity
        if(Connectivity.isConnectingToInternet(this))
        {
            Thread thread = new Thread(){
                public void run()
                {
                    // Uses the same lazy setup as the other services; whichever service runs first
                    // fills these shared holders and later ones reuse them.
                    if(ValidationHelper.isNullOrBlank(Variables.DB_PATH))
                    {
                        Variables.DB_PATH = "/data/data/" + getPackageName() + "/databases/";
                    }

                    if(Variables.dbHelper == null)
                    {
                        Variables.dbHelper = new DBHelper(TransactionUploadService.this);
                    }

                    if(Variables.AppUserData == null)
                    {
                        Variables.AppUserData = userManager.GetUserInfo();
                    }

                    if(Variables.backOfficeDBHelper == null)
                    {
                        Variables.backOfficeDBHelper = new BackOfficeDBHelper(TransactionUploadService.this);
                    }

                    // Each pending transaction is tried once per run. Checking connectivity first
                    // ends the loop when the link drops, leaving the rest pending.
                    for (Transaction transaction : transactionManager.GetPendingTransactions())
                    {
                        //Stop uploading once the connection is lost
                        if(!Connectivity.isConnectingToInternet(TransactionUploadService.this))
                        {
                            break;
                        }

                        //Upload the transaction
                        String endPointUrl = "";
                        // The tax type is matched against the TAXType names, ignoring case, to
                        // pick the endpoint; any other type keeps the empty endpoint.
                        if(transaction.TaxType.equalsIgnoreCase(Constants.TAXType.PROPERTYTAX.toString()))
                        {
                            endPointUrl = "https://propertytax.citytax.example/paidreceipt/soap";
                        }else
                        if(transaction.TaxType.equalsIgnoreCase(Constants.TAXType.WATERTAX.toString()))
                        {
                            endPointUrl = "https://watertax.citytax.example/paidreceipt/soap";
                        }

                        String transactionResponseStr = DataUploadServiceHelper.GetSoapResponse(endPointUrl, transaction);

                        // A blank reply leaves the transaction pending, so it is sent again on a
                        // later run; any non-blank reply marks it transferred below.
                        if (!ValidationHelper.isNullOrBlank(transactionResponseStr)) {

                            SoapResponse soapResponse = parseSoapResponse(transactionResponseStr);
                            String msg = "";

                            // A status of accept or successful, compared ignoring case, gives the
                            // receipt message; a null parse result or any other status gives the
                            // fallback message with the transaction id.
                            if (soapResponse != null && (soapResponse.Status.equalsIgnoreCase("accept") || soapResponse.Status.equalsIgnoreCase("successful"))) {
                                msg = String.format(getString(R.string.success_msg_transaction_1), transaction.TaxType) + " " + String.format(getString(R.string.success_msg_transaction_2), soapResponse.ReceiptNo);
                            } else {
                                msg = String.format(getString(R.string.latest_success_msg_transaction_1), transaction.TaxType) + " "
                                        + String.format(getString(R.string.latest_success_msg_transaction_2), transaction.TransactionId) + " "
                                        + String.format(getString(R.string.latest_success_msg_transaction_3), transaction.TaxType);
                            }

                            // The transaction is marked transferred even when the fallback message
                            // is used, so it is not resent.
                            transactionManager.UpdateTransactionTransfered(transaction.TransactionId);

                            //Save the result message to the notifications table
                            MultiMediaNotification notification = new MultiMediaNotification();
                            notification.Message = msg;
                            notification.ComplaintNo = "";
                            // Unlike complaint notifications, these carry no complaint number and
                            // a fixed link.
                            notification.Link = "http://www.citycorporation.example";
                            notification.ImageURL = "";
                            notificationManager.SaveMediaNotification(notification);

                            sendDisplayMessage(notification.Message);

                        }
                    }

                    uploading = false;
                    TransactionUploadService.this.stopSelf();
                }
            };

            // The thread is created on every start but is only started when no worker is active.
            if(!uploading) {
                thread.start();
                uploading = true;
            }

        }
        // Without connectivity no worker starts, and the service is not stopped here.
        return START_STICKY;
    }

    public class ServiceBinder extends Binder
    {

    }
}
