/*
 * Sends requests to Firebase callable functions on a background executor and turns their JSON
 * results into typed objects for callbacks and for a shared DataRepository. The class is a
 * process-wide singleton set up once by getInstance, which records device identifiers and a device
 * description and wires the repository, Firestore handler and realtime update handler together.
 * Each public service method fills an input object, picks a callable and an output container
 * class, and hands them to firebaseCaller in a ServiceParameters bundle. The refresh methods post
 * results into the repository's LiveData and register realtime listeners for the credits document
 * and for each listed job.
 */
package services;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.LiveData;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

import services.ServiceParameters.ServiceParametersBuilder;
import services.model.input.DeviceInfoServiceInput;
import services.model.input.DummyInput;
import services.model.input.FalconTagSearchServiceInput;
import services.model.input.JobCancelServiceInput;
import services.model.input.JobInfoServiceInput;
import services.model.input.JobListServiceInput;
import services.model.input.JobResultServiceInput;
import services.model.input.JobStartServiceInput;
import services.model.input.NotificationTokenServiceInput;
import services.model.input.PurchaseRegisterInput;
import services.model.input.UserInfoServiceInput;
import services.model.output.CreditsDocument;
import services.model.output.DeviceInfoDocument;
import services.model.output.DummyResult;
import services.model.output.JobInfoDocument;
import services.model.output.JobInfoWithTagsDocument;
import services.model.output.JobResultOutput;
import services.model.output.NotificationTokenDocument;
import services.model.output.containers.BaseContainerOutput;
import services.model.output.containers.DeviceInfoContainerOutput;
import services.model.output.containers.DummyContainerOutput;
import services.model.output.containers.JobInfoContainerOutput;
import services.model.output.containers.JobListContainerOutput;
import services.model.output.containers.JobResultContainerOutput;
import services.model.output.containers.NotificationTokenContainerOutput;
import services.model.output.containers.PositionedTagContainerOutput;
import services.model.output.containers.PurchaseInfoContainerOutput;
import services.model.pojo.container.PositionedContainer;
import services.model.pojo.container.PurchasesContainer;

/**
 * Acts as the repository's DataRefresher, so DataRepository can ask this class to reload data
 * through refresh.
 */
public class ServerFunctions implements DataRepository.DataRefresher {

    private final static String TAG = "ServerImpl";
    /**
     * Holds the single instance; it is filled only on the first getInstance call, and later calls
     * ignore their arguments.
     */
    private volatile static ServerFunctions serverFunctions;
    private FirebaseFunctions firebaseFunctions;
    /**
     * Receives server failures only for requests whose postErrorMessage option is true.
     */
    private SingleLiveEvent<Exception> serverError;
    /**
     * Shared by all calls to convert the callable's map-shaped result into the requested container
     * class.
     */
    private static ObjectMapper objectMapper = new ObjectMapper();
    private DataRepository dataRepository;
    private String deviceId;
    private String deviceIdHash;
    private String deviceModel;
    /**
     * Runs every request dispatch, so callers return at once and results arrive later through
     * their callbacks.
     */
    private Executor executor;
    private FirestoreHandler firestoreHandler;
    private RealtimeUpdateHandler realtimeUpdateHandler;
    private FirebaseAuth firebaseAuth;

    private ServerFunctions() {
        firebaseFunctions = FirebaseFunctions.getInstance();
        serverError = new SingleLiveEvent<>();
    }

    /**
     * Same as the five-argument form with emulation turned off.
     */
    public static ServerFunctions getInstance(Context applicationContext, Executor executor, FirebaseFirestore firestore, FirebaseAuth firebaseAuth) {
        return getInstance(applicationContext, executor, firestore, firebaseAuth, false);
    }

    /**
     * Only the first call configures the instance; a later call with a different executor,
     * Firestore or auth object still returns the first instance unchanged.
     */
    public static ServerFunctions getInstance(Context applicationContext, Executor executor, FirebaseFirestore firestore, FirebaseAuth firebaseAuth, boolean useFunctionEmulation) {
        if (serverFunctions == null) {
            serverFunctions = new ServerFunctions();
            serverFunctions.executor = executor;
            serverFunctions.deviceId = ServicesUtil.getDeviceId(applicationContext);
            serverFunctions.deviceIdHash =  ServicesUtil.generateDeviceIdHash(serverFunctions.deviceId);
            // Builds a semicolon-separated device description, for example release 13, SDK 33, 420
            // dpi and a 2400 by 1080 screen give "13/33; 420dpi; 2400x1080; " followed by model,
            // manufacturer, brand, a fixed marker and the default locale.
            serverFunctions.deviceModel =
                    Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT + "; "+
                            (applicationContext.getResources().getDisplayMetrics().densityDpi + "dpi; "+
                            applicationContext.getResources().getDisplayMetrics().heightPixels + "x"+applicationContext.getResources().getDisplayMetrics().widthPixels + "; " +
                            Build.MODEL + "; " +
                            Build.MANUFACTURER + "; " +
                            Build.BRAND + "; pplus; " +
                            Locale.getDefault().toString());
            // When true, every callable is routed to a local functions emulator address instead of
            // the deployed functions.
            if(useFunctionEmulation) {
                serverFunctions.firebaseFunctions.useFunctionsEmulator("http://10.0.2.2:5000");
            }
            serverFunctions.dataRepository = DataRepository.getInstance(serverFunctions);
            serverFunctions.firestoreHandler = FirestoreHandler.getInstance(firestore);
            serverFunctions.realtimeUpdateHandler = RealtimeUpdateHandler.getInstance();
            serverFunctions.realtimeUpdateHandler.setOnUpdateListener(serverFunctions.dataRepository);
            serverFunctions.firebaseAuth = firebaseAuth;
            // A null auth argument falls back to the default FirebaseAuth instance.
            if(serverFunctions.firebaseAuth==null) {
                serverFunctions.firebaseAuth = FirebaseAuth.getInstance();
            }
        }
        return serverFunctions;
    }

    public SingleLiveEvent<Exception> getServerError(){
        return serverError;
    }

    public LiveData<Boolean> getLoading(){
        return dataRepository.loading;
    }

    public LiveData<List<JobInfoWithTagsDocument>> getJobList(){
        return dataRepository.jobLists;
    }

    public LiveData<CreditsDocument> getCredits(){
        return dataRepository.creditsDocumentLive;
    }

    public LiveData<PurchasesContainer> getPurchasesInfo(){
        return dataRepository.purchasesInfo;
    }

    /**
     * Runs one callable request: it tracks loading, calls the function with the input's map, and
     * delivers the decoded container's data field, or null on failure or an empty result, to the
     * callback.
     */
    private <K, T extends BaseContainerOutput<K>> void  firebaseCaller (ServiceParameters<K,T> serviceParameters){

        executor.execute(() -> {
            // The class lock covers only the setup and dispatch of the call; the listeners run
            // later, outside this block.
            synchronized (ServerFunctions.class){

                // Keeps the handler in a mutable holder so both the timeout task and the result
                // listeners can see whether the timeout has already fired.
                final ObjectContainer<Handler> handler = new ObjectContainer<>();
                handler.setObject(new Handler(Looper.getMainLooper()));
                // Raises the repository's request count and schedules a 5-second fallback that
                // lowers it and clears the holder, so the loading state ends even if the call
                // takes longer than that.
                if(serviceParameters.loadingEnabled){
                    handler.getObject().postDelayed(() -> {
                        this.dataRepository.decrementRequestCount();
                        handler.setObject(null);
                    }, 5000);
                    this.dataRepository.incrementRequestCount();
                }
                Log.d(TAG, "Calling: " + serviceParameters.callable.getCallableName());
                this.firebaseFunctions
                    .getHttpsCallable(serviceParameters.callable.getCallableName())
                    .call(serviceParameters.baseInput.mapObject())
                    .addOnFailureListener(e -> {
                        // Lowers the count only if the fallback has not run yet; once it has, the
                        // holder is null and the count is not lowered a second time.
                        if(serviceParameters.loadingEnabled && handler.getObject() != null) {
                            handler.getObject().removeCallbacksAndMessages(null);
                            this.dataRepository.decrementRequestCount();
                        }
                        Log.e(TAG, "error", e);
                        // Errors go either to the shared serverError event or to the caller's own
                        // handler, never to both, and the handler is used only when posting is
                        // turned off.
                        if(serviceParameters.postErrorMessage) {
                            this.serverError.postValue(e);
                        } else if(serviceParameters.errorHandler!= null){
                            serviceParameters.errorHandler.objectValue(e);
                        }
                        // The callback is still called with null after an error, so every callback
                        // must handle a null value.
                        serviceParameters.objectInterface.objectValue(null);
                    }).addOnSuccessListener(httpsCallableResult -> {
                        if(serviceParameters.loadingEnabled && handler.getObject() != null) {
                            handler.getObject().removeCallbacksAndMessages(null);
                            this.dataRepository.decrementRequestCount();
                        }

                        if (httpsCallableResult != null) {

                            // Dummy container results are not decoded; the callback gets a fresh
                            // DummyResult whatever the server sent.
                            if(DummyContainerOutput.class.getCanonicalName().equals(serviceParameters.tClass.getCanonicalName())){
                                ((ObjectInterface<DummyResult>) serviceParameters.objectInterface).objectValue(new DummyResult());
                            } else {
                                Log.i(TAG, serviceParameters.callable.getCallableName() + " successful\n" + httpsCallableResult.getData().toString());
                                // Jackson maps the returned data onto the container class, and
                                // only its data field reaches the callback.
                                T v = objectMapper.convertValue(httpsCallableResult.getData(), serviceParameters.tClass);
                                serviceParameters.objectInterface.objectValue(v.data);
                            }
                        } else {
                            Log.e(TAG, "error null");
                            serviceParameters.objectInterface.objectValue(null);
                        }
                    });
            }
        });
    }

    public void startJobService(JobStartServiceInput jobStartServiceInput, ObjectInterface<JobInfoDocument> objectInterface){
        firebaseCaller(new ServiceParameters<>(Callables.JOB_START_CALLABLE, jobStartServiceInput, objectInterface, JobInfoContainerOutput.class));
    }

    public void jobInfoService(JobInfoServiceInput jobInfoServiceInput, ObjectInterface<JobInfoDocument> jobResponseObjectInterface){
        firebaseCaller(new ServiceParameters<>(Callables.JOB_INFO_CALLABLE, jobInfoServiceInput, jobResponseObjectInterface, JobInfoContainerOutput.class));
    }

    /**
     * Signed-out users get an empty list straight away on the calling thread, with no server call.
     */
    private void jobListService(ObjectInterface<List<JobInfoWithTagsDocument>> objectInterface){
        if(firebaseAuth.getUid()==null) {
            objectInterface.objectValue(new ArrayList<>());
        } else {
            // Job list reloads show no loading state and report errors to neither serverError nor
            // a handler; only the null callback signals a failure.
            ServiceParametersBuilder parametersBuilder = new ServiceParametersBuilder().setLoadingEnabled(false).setPostErrorMessage(false);
            firebaseCaller(new ServiceParameters<>(Callables.JOB_LIST_CALLABLE, new JobListServiceInput(), objectInterface, JobListContainerOutput.class, parametersBuilder));
        }
    }

    public void jobCancelService(String jobId, ObjectInterface<JobInfoDocument> jobInfoDocumentObjectInterface){
        JobCancelServiceInput jobCancelServiceInput = new JobCancelServiceInput();
        jobCancelServiceInput.jobId = jobId;
        firebaseCaller(new ServiceParameters<>(Callables.JOB_CANCEL_CALLABLE, jobCancelServiceInput, jobInfoDocumentObjectInterface, JobInfoContainerOutput.class));
    }

    public void jobResultService(String jobId, String resultType, ObjectInterface<JobResultOutput> objectInterface, ObjectInterface<Exception> errorHandler){
        JobResultServiceInput jobResultServiceInput = new JobResultServiceInput();
        jobResultServiceInput.jobId = jobId;
        jobResultServiceInput.resultType = resultType;
        // Failures reach the caller's errorHandler rather than serverError, and loading stays
        // unchanged.
        ServiceParametersBuilder parametersBuilder = new ServiceParametersBuilder().setErrorHandler(errorHandler).setLoadingEnabled(false).setPostErrorMessage(false);
        firebaseCaller(new ServiceParameters<>(Callables.JOB_RESULT_CALLABLE, jobResultServiceInput, objectInterface, JobResultContainerOutput.class, parametersBuilder));
    }

    public void notificationTokenUpdateService(String token, ObjectInterface<NotificationTokenDocument> objectInterface, ObjectInterface<Exception> errorHandler){
        // The token is sent together with this device's id, so the server can link the token to
        // the device.
        NotificationTokenServiceInput notificationTokenServiceInput = new NotificationTokenServiceInput(this.deviceId, token);
        ServiceParametersBuilder parametersBuilder = new ServiceParametersBuilder().setErrorHandler(errorHandler).setLoadingEnabled(false).setPostErrorMessage(false);
        firebaseCaller(new ServiceParameters<>(Callables.NOTIFICATION_TOKEN_UPDATE_CALLABLE, notificationTokenServiceInput, objectInterface, NotificationTokenContainerOutput.class, parametersBuilder));
    }

    public void deviceInfoUpdateService(String version, String user, ObjectInterface<DeviceInfoDocument> objectInterface){
        // Sends the id, hash and description worked out in getInstance, along with the app version
        // and signed-in user passed in.
        DeviceInfoServiceInput deviceInfoServiceInput = new DeviceInfoServiceInput(this.deviceId, this.deviceIdHash, this.deviceModel);
        deviceInfoServiceInput.version = version;
        deviceInfoServiceInput.signedInUser = user;
        ServiceParametersBuilder parametersBuilder = new ServiceParametersBuilder().setLoadingEnabled(false).setPostErrorMessage(false);
        firebaseCaller(new ServiceParameters<>(Callables.DEVICE_INFO_UPDATE_CALLABLE, deviceInfoServiceInput, objectInterface, DeviceInfoContainerOutput.class, parametersBuilder));
    }

    public void searchTagServiceStacked(String query, ObjectInterface<List<PositionedContainer>> objectInterface){
        FalconTagSearchServiceInput falconTagSearchServiceInput = new FalconTagSearchServiceInput();
        falconTagSearchServiceInput.query = query;
        // Always asks for stacked results; no other option is set here.
        falconTagSearchServiceInput.stacked = true;
        firebaseCaller(new ServiceParameters<>(Callables.SEARCH_TAG_CALLABLE, falconTagSearchServiceInput, objectInterface, PositionedTagContainerOutput.class));
    }

    public void updateUserInfoService() {
        // Signed-out users cause a silent return with no server call.
        if(firebaseAuth.getUid()==null){
            return;
        }
        ServiceParametersBuilder parametersBuilder = new ServiceParametersBuilder().setLoadingEnabled(false).setPostErrorMessage(false);
        // The result is discarded: the callback is empty and the dummy container skips decoding.
        firebaseCaller(new ServiceParameters<>(Callables.USER_INFO_UPDATE_CALLABLE, new UserInfoServiceInput(), objectInterface -> {}, DummyContainerOutput.class, parametersBuilder));
    }

    private void purchasesInfoService(ObjectInterface<PurchasesContainer> objectInterface){
        // Unlike jobListService, a signed-out user gets no callback at all, so the caller is never
        // told.
        if(firebaseAuth.getUid()==null){
            return;
        }
        ServiceParametersBuilder parametersBuilder = new ServiceParametersBuilder().setLoadingEnabled(false).setPostErrorMessage(false);
        firebaseCaller(new ServiceParameters<>(Callables.PURCHASE_INFO_CALLABLE, new DummyInput(), objectInterface, PurchaseInfoContainerOutput.class, parametersBuilder));
    }

    public void purchasesRegisterService(String token, String sku, ObjectInterface<DummyResult> objectInterface){
        PurchaseRegisterInput purchaseRegisterInput = new PurchaseRegisterInput();
        purchaseRegisterInput.sku = sku;
        purchaseRegisterInput.token = token;
        firebaseCaller(new ServiceParameters<>(Callables.PURCHASE_REGISTER_CALLABLE, purchaseRegisterInput, objectInterface, DummyContainerOutput.class));
    }

    public String getDeviceId(){
        return this.deviceId;
    }

    public String getDeviceIdHash(){
        return this.deviceIdHash;
    }

    public String getDeviceModel(){
        return this.deviceModel;
    }

    /**
     * Does nothing for signed-out users; otherwise it reloads purchases into the repository and
     * starts realtime tracking of the user's credits document.
     */
    public void refreshUserData(){
        if(this.firebaseAuth.getUid()!=null) {
            this.purchasesInfoService(purchasesContainer -> {
                dataRepository.purchasesInfo.postValue(purchasesContainer);
            });
            // Credits arrive through the realtime handler, which reports to the repository set as
            // its listener in getInstance.
            realtimeUpdateHandler.initializeHandlerFor(firestoreHandler.getCreditsDocumentReference(this.firebaseAuth.getUid()), CreditsDocument.class);
        }
    }

    /**
     * Posts the list even when it is null after a failure, then registers a realtime listener for
     * each job's info document using its randomId.
     */
    public void refreshJobLists(){
        jobListService(jobListDocument -> {
            dataRepository.jobLists.postValue(jobListDocument);
            if(jobListDocument != null) {
                for (JobInfoWithTagsDocument document : jobListDocument) {
                    realtimeUpdateHandler.initializeHandlerFor(firestoreHandler.getJobInfoDocumentReference(document.randomId), JobInfoDocument.class);
                }
            }
        });
    }


    @Override
    public void refresh(DataRepository.DataType dataType) {
        // Only JOB_LIST is handled; any other data type is ignored.
        if(dataType == DataRepository.DataType.JOB_LIST) {
            refreshJobLists();
        }
    }
}
