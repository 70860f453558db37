/*
 * Hosts the merchant eKYC flow as a Compose screen whose form fields read and write state held in
 * EKycViewModel. Document photos go from the camera into a temporary cache file shared through a
 * FileProvider, then through a crop screen, and end as a base64 JPEG string in the view-model slot
 * named by settingImageFor, which askCameraPermissions must set first. Fingerprint capture first
 * asks for device information and builds PID options from the reply. It then starts a capture,
 * overlays the saved device fields on the parsed capture and hands the result to viewModel.ekyc.
 * Settings come from the EKycApp singleton, which launch fills before starting the activity.
 */
package com.welsaro.android.sdk.ekyc

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.welsaro.android.sdk.ekyc.theme.MicroATMEKYCTheme
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class EKycActivity : ComponentActivity() {
    private val TAKE_PICTURE = 1
    private var imageUri: Uri? = null
    /**
     * Key from IMAGES naming the view-model image slot that the next cropped photo fills. Only
     * askCameraPermissions writes it and only the crop callback reads it, so it still holds the
     * last requested key when the camera and crop screens return.
     */
    private lateinit var settingImageFor: String
    /**
     * Absolute path of the newest temp file from createImageFile. It is null until the first file
     * is made, and onActivityResult builds a File from it after the camera reports success.
     */
    var currentPhotoPath: String? = null
    /**
     * Device fields parsed from the device-info reply, or a fresh DeviceInfo when a row of the RD
     * service list is tapped. The capture handler copies its non-blank fields onto the capture
     * response, and because it is lateinit a capture result that arrives before either assignment
     * throws.
     */
    private lateinit var deviceInfo: DeviceInfo
    /**
     * Holds every form value, image slot, enabled flag and dialog action used here. It is
     * lateinit, and every composable and result callback in this class dereferences it, so it must
     * be assigned before the first of them runs.
     */
    internal lateinit var viewModel: EKycViewModel

    internal lateinit var selectedRdPackageName: String
    /**
     * PID options XML built after a good device-info reply and sent as PID_OPTIONS with the
     * capture intent; it stays null until then.
     */
    internal var selectedCaptureXml: String? = null
    /**
     * Set to true the first time the PIN field is composed. It is a plain field, not Compose
     * state, so changing it does not by itself cause recomposition; it only affects the next pass.
     */
    private var hidePinInput = false

    /**
     * Registered while the activity is being constructed, because registerForActivityResult must
     * be called before the activity starts. startCropImageWith launches it, and the callback below
     * receives the crop result instead of onActivityResult.
     */
    private val cropImage = registerForActivityResult(
        CropImageContract()
    ) { result ->
        if (result.isSuccessful) {
            val uriContent = result.uriContent
            // uriContent is forced non-null, so a successful result without a content URI throws
            // here.
            val inputStream = contentResolver.openInputStream(uriContent!!)
            // process image as a Bitmap; the stream is closed once it is read
            val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }

            // The bitmap is re-encoded as JPEG and then as base64, which is the same kind of
            // string that decodeImage turns back into a preview when the form redraws.
            val encodedImage = encodeImage(bitmap)
            // Only the five keys below store the image; any other key drops the cropped image.
            // Reading settingImageFor throws if askCameraPermissions never set it.
            when (settingImageFor) {
                // Each branch writes the same string into a different observable slot, and the
                // matching form section reads that slot on its next composition to show the
                // preview.
                IMAGES.IMAGE_AADHAR_FRONT -> {
                    viewModel.aadharFront.value =
                        encodedImage
                }

                IMAGES.IMAGE_AADHAR_BACK -> {
                    viewModel.aadharBack.value =
                        encodedImage
                }

                IMAGES.IMAGE_PAN -> {
                    viewModel.panImage.value =
                        encodedImage
                }

                IMAGES.IMAGE_TRADE_PROOF -> {
                    viewModel.tradeProofImage.value =
                        encodedImage
                }

                IMAGES.IMAGE_CANCELLED_CHECK -> {
                    viewModel.checkImage.value =
                        encodedImage
                }
            }

        } else {
            // Every unsuccessful crop result ends in the same generic toast and leaves the image
            // slot unchanged.
            result.error
            //showToast error
            Toast.makeText(
                this,
                getString(R.string.fingpay_ekyc_error_something),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    private var versionNumber: String = "v1.2.7"

    /**
     * Alert dialog showing a title and a message
     *
     */
    @Composable
    fun ShowDialogUi(title: String, message: String) {

        // Dismissing the dialog by tapping outside it or pressing back only calls
        // viewModel.dismiss(), while the Dismiss button closes the whole activity through
        // finish(). The empty confirmButton lambda means no confirm button is drawn.
        AlertDialog(
            onDismissRequest = { viewModel.dismiss() },
            confirmButton = {},
            dismissButton = {
                Button(onClick = { finish() }) {
                    Text(text = "Dismiss")
                }
            },
            title = { Text(title) },
            text = {
                Text(
                    message,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        )
    }

    /**
     * Show toast if any validation error
     *
     * @return
     */
    private fun checkValidation(): Boolean {
        // The checks run in a fixed order and only the first failure is shown. Enabled Aadhaar
        // images come first, each with its own early return, and the required text values follow
        // in the else-if chain. ?.isEmpty() != false is true for both null and "", so a null value
        // counts as missing, while a value of only spaces is not empty and passes. Example: with a
        // state chosen but an empty first name, the toast names the first name and the phone is
        // never examined.
        var error: Int
        if (viewModel.aadharFrontEnabled.value) {
            if (viewModel.aadharFront.value?.isEmpty() != false) {
                error = R.string.fingpay_ekyc_error_aadhar_front
                Toast.makeText(this, getString(error), Toast.LENGTH_LONG).show()
                return false
            }
        }
        if (viewModel.aadharBackEnabled.value) {
            if (viewModel.aadharBack.value?.isEmpty() != false) {
                error = R.string.fingpay_ekyc_error_aadhar_back
                Toast.makeText(this, getString(error), Toast.LENGTH_LONG).show()
                return false
            }
        }
        // Only these eight text values are required here. The PAN, bank, shop and extra-condition
        // inputs are not examined by this method.
        if (viewModel.merchantStateId.value?.isEmpty() != false) {
            error = R.string.fingpay_ekyc_error_merchant_state
        } else if (viewModel.firstName.value?.isEmpty() != false) {
            error = R.string.fingpay_ekyc_error_first_name
        } else if (viewModel.phone.value?.isEmpty() != false) {
            error = R.string.fingpay_ekyc_error_phone
        } else if (viewModel.email.value?.isEmpty() != false) {
            error = R.string.fingpay_ekyc_error_email
        } else if (viewModel.address.value?.isEmpty() != false) {
            error = R.string.fingpay_ekyc_error_address
        } else if (viewModel.city.value?.isEmpty() != false) {
            error = R.string.fingpay_ekyc_error_city
        } else if (viewModel.district.value?.isEmpty() != false) {
            error = R.string.fingpay_ekyc_error_district
        } else if (viewModel.pincode.value?.isEmpty() != false) {
            error = R.string.fingpay_ekyc_error_pincode
        } else {
            return true
        }
        Toast.makeText(this, getString(error), Toast.LENGTH_LONG).show()
        return false
    }

    /**
     * Open dialog to show options for camera permission
     *
     * @param settingImageFor
     */
    private fun askCameraPermissions(settingImageFor: String) {
        // The slot key is stored before any permission prompt, so it is already in place however
        // the camera ends up starting: directly below, or later from onRequestPermissionsResult.
        this.settingImageFor = settingImageFor
        // The prompt is skipped only when camera and write-storage are both already granted. If
        // either is missing, all three permissions are requested together under CAMERA_PERM_CODE.
        if ((ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED)
            &&
            (ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED)
        ) {
            dispatchTakePictureIntent()
        } else {
            // The reply arrives in onRequestPermissionsResult, which decides on grantResults[0].
            // Because of its place in this array, that entry is the CAMERA result.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_MEDIA_IMAGES
                ),
                IMAGES.CAMERA_PERM_CODE
            )
        }
    }

    /**
     * Create image file to store captured image
     *
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    @Throws(java.io.IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // The prefix is "JPEG_" plus the current time as yyyyMMdd_HHmmss plus "_". createTempFile
        // adds a generated part between the prefix and ".jpg", so two photos taken within the same
        // second still get different files.
        val imageFileName = "JPEG_" + timeStamp + "_"
        // Photos land in the app cache directory, which the FileProvider named in the config must
        // expose for getUriForFile to accept the file.
        val storageDir: File? = applicationContext.cacheDir
        // createTempFile throws IOException when the file cannot be made, and
        // dispatchTakePictureIntent catches that and shows a toast.
        val image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",  /* suffix */
            storageDir /* directory */
        )

        // Save the file path
        currentPhotoPath = image.absolutePath
        return image
    }

    /**
     * convert base64 image to bitmap
     *
     * @param encodedImage
     * @return
     */
    private fun decodeImage(encodedImage: String): Bitmap {
        val decodedBytes = Base64.decode(encodedImage, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
    }

    /**
     * Opens the camera for taking device image
     */
    private fun dispatchTakePictureIntent() {
        // When no installed activity resolves the capture intent, resolveActivity returns null and
        // the whole block is skipped without any message to the user.
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
            // Ensure that there's a camera activity to handle the intent
            takePictureIntent.resolveActivity(packageManager)?.also {
                // Create the File where the photo should go
                val photoFile: File? = try {
                    createImageFile()
                } catch (ex: IOException) {
                    // Error occurred while creating the File
                    Toast.makeText(this, "Error creating image file", Toast.LENGTH_SHORT).show()
                    null
                }
                // Continue only if the File was successfully created
                photoFile?.also {
                    // EXTRA_OUTPUT makes the camera app write the full-size image to this content
                    // URI instead of returning a small thumbnail. The authority is taken from the
                    // stored config and must match a provider that the host app declares.
                    takePictureIntent.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(
                            this,
                            EKycApp.getInstance().getEKycConfig()?.getFileProvider().toString(),
                            it
                        )
                    )
                    // The result comes back to onActivityResult under CAMERA_REQUEST_CODE, where
                    // currentPhotoPath, just set by createImageFile, locates the written file.
                    startActivityForResult(takePictureIntent, IMAGES.CAMERA_REQUEST_CODE)
                } ?: kotlin.run {
                    // Reached only when createImageFile failed, after the toast from the catch
                    // block above.
                    Toast.makeText(this, "Photo file is null", Toast.LENGTH_SHORT).show()
                }
            }
        }

    }

    /**
     * convert bitmap to base64 image
     *
     * @param bitmap
     * @return
     */
    private fun encodeImage(bitmap: Bitmap): String {
        // Quality 100 keeps the most detail and gives the largest string. Base64.DEFAULT wraps the
        // output with line breaks, which the DEFAULT flag in decodeImage accepts.
        val bos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
        val imageBytes = bos.toByteArray()
        return Base64.encodeToString(imageBytes, Base64.DEFAULT)
    }

    private fun getFileExt(contentUri: Uri): String? {
        // If scheme is a content
        val mime: MimeTypeMap = MimeTypeMap.getSingleton()
        return mime.getExtensionFromMimeType(contentResolver.getType(contentUri));
    }

    /**
     * Return true if the string is not null and not blank after trimming
     *
     * @param input
     * @return
     */
    private fun isValidString(input: String?): Boolean {
        // Trims by the same rule as Java's String.trim(), where any char at or below U+0020 counts
        // as space. The loop first moves startIndex past leading spaces; once it meets a non-space
        // char it switches to moving endIndex back past trailing ones. Example: for " ab "
        // startIndex stops at 1, endIndex drops from 3 to 2, the substring is "ab" and the result
        // is true. For "   " startIndex runs past endIndex, the substring is empty and the result
        // is false.
        if (input != null) {
            var startIndex = 0
            var endIndex = input.length - 1
            var startFound = false

            while (startIndex <= endIndex) {
                val index = if (startFound) endIndex else startIndex
                val match = input[index] <= ' '

                if (!startFound) {
                    if (!match) startFound = true else startIndex += 1
                } else {
                    if (!match) break else endIndex -= 1
                }
            }

            val trimmed = input.subSequence(startIndex, endIndex + 1).toString()

            return trimmed.isNotEmpty()
        } else return false
    }


    /**
     * Stacks the scrolling form with a submit button pinned to the bottom edge, drawn over the
     * form. Submission always goes through checkValidation first, so submitKycDetails runs only
     * once every required check passes.
     */
    @Composable
    internal fun showKycForm() {
        Box(modifier = Modifier.fillMaxSize()) {
            EKycForm(viewModel, this@EKycActivity)

            Button(
                onClick = {
                    if (checkValidation()) {
                        viewModel.submitKycDetails()
                    }
                },
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(16.dp)
                    .height(50.dp)
                    .fillMaxWidth()
            ) {
                Text(getString(R.string.fingpay_ekyc_title_submit_kyc_form))
            }
        }
    }

    /**
     * First step of the fingerprint route, using a custom action with no package set, so whichever
     * activity handles that action answers. The reply comes back as SCAN_INFO_REQUEST, and
     * onActivityResult then builds PID options and starts the capture.
     */
    internal fun startCaptureFingerPrint() {
        val iCaptureInfo = Intent()
        iCaptureInfo.action = Constants.CUSTOM_ACTION_INFO_FINGERPRINT
        startActivityForResult(iCaptureInfo, Constants.SCAN_INFO_REQUEST)
    }


    /**
     * Opens the crop screen with default CropImageOptions on the given file URI. The outcome lands
     * in the cropImage callback, not in onActivityResult.
     */
    private fun startCropImageWith(uri: Uri) {
        cropImage.launch(
            CropImageContractOptions(
                uri,
                CropImageOptions()
            )
        )
    }

    /**
     * Looks like a text field but is a clickable row, and tapping it toggles the menu. The border
     * takes the enabled, non-error label colour of the default text field colours, so it matches
     * the TextFields around it. The row shows companyTypeString, and
     * CompanyTypeSelectionMenuContent receives both the model and the expanded state to draw the
     * items.
     */
    @Composable
    fun CompanyTypeSelection(model: EKycViewModel) {
        val dropDownExpanded = remember { mutableStateOf(false) }

        val textFieldColors = TextFieldDefaults.textFieldColors()
        val interactionSource = remember { MutableInteractionSource() }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(55.dp)
                .border(
                    BorderStroke(
                        1.dp,
                        textFieldColors
                            .labelColor(true, false, interactionSource)
                            .value
                    ),
                    shape = MaterialTheme.shapes.small.copy(CornerSize(5.dp))
                ),
            contentAlignment = Alignment.Center
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(55.dp)
                    .clickable {
                        dropDownExpanded.value = !dropDownExpanded.value
                    }
                    .background(TextFieldDefaults.textFieldColors().backgroundColor(true).value)
                    .padding(8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = model.companyTypeString.value.toString(),
                    modifier = Modifier.padding(start = 8.dp, end = 8.dp),
                    fontSize = 18.sp
                )
                Icon(
                    imageVector = Icons.Filled.ArrowDropDown,
                    contentDescription = ""
                )

                // The menu sits inside the Row, so it is anchored to the field; its expanded flag
                // is the same remembered state that the row click toggles and that
                // onDismissRequest resets.
                DropdownMenu(
                    expanded = dropDownExpanded.value,
                    onDismissRequest = {
                        dropDownExpanded.value = false
                    },
                    modifier = Modifier
                        .padding(8.dp)
                        .fillMaxWidth()
                ) {
                    CompanyTypeSelectionMenuContent(model = model, dropDownExpanded)
                }
            }
        }
    }


  @SuppressLint("UnusedMaterialScaffoldPaddingParameter")
  @Composable
  fun Content(content: @Composable () -> Unit) {
    // Frames any screen content under a top bar whose title, back icon and tap action come from
    // ToolbarTitle, NavigationIcon and ToolbarClick. The icon receives this activity's
    // onBackPressedDispatcher. The Scaffold's inner padding goes on the centred Column, so the
    // content starts below the bar.
    Scaffold(
        topBar = {
          TopAppBar(
              title = { ToolbarTitle() },
              modifier = Modifier.clickable { ToolbarClick(context = this@EKycActivity) },
              navigationIcon = { NavigationIcon(onBackPressedDispatcher) },
              backgroundColor = MaterialTheme.colors.primary,
              contentColor = MaterialTheme.colors.onPrimary,
              elevation = 12.dp)
        }) { innerPadding ->
          Column(
              modifier = Modifier.padding(innerPadding).fillMaxSize(),
              verticalArrangement = Arrangement.Center,
              horizontalAlignment = Alignment.CenterHorizontally) {
                content()
              }
        }
  }

  /**
   * The sections compose top to bottom in one vertically scrolling Column: personal details,
   * merchant address, shop details, documents, bank, extra conditions, then shop address.
   * verticalScroll comes before padding, so the padding lies inside the scrolled area and moves
   * with the content.
   */
  @Composable
  fun EKycForm(eKycViewModel: EKycViewModel, context: Context) {
    val scrollState = rememberScrollState()
    Column(
        modifier = Modifier.verticalScroll(scrollState).padding(16.dp).wrapContentHeight().fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
          EKycFormPersonalInfo(eKycViewModel, context = context)
          EKycFormAddress(eKycViewModel, context = context)
          EKycFormShopDetails(eKycViewModel, context = context)
          EKycFormKycDetails(eKycViewModel, context = context)
          EKycFormBankInfo(eKycViewModel, context = context)
          EKycFormAddConds(eKycViewModel, context = context)
          EKycFormShopAddress(eKycViewModel, context = context)
        }
  }


    @Composable
    fun EKycFormAddConds(model: EKycViewModel, context: Context) {
        //Add conditions
        Text(
            text = context.getString(R.string.fingpay_ekyc_title_add_conditions),
            fontSize = 16.sp
        )
        Spacer(modifier = Modifier.height(15.dp))

        if (model.tradeProofImageEnabled.value) {
            Spacer(modifier = Modifier.height(10.dp))
            model.tradeProofImage.value?.let {
                    result ->
                if (result.startsWith("https://")) {
                    if (result.isNotEmpty()) {
                        val tradeProofImageBitmap: AsyncImagePainter =
                            rememberAsyncImagePainter(result)
                        val tradeProofImageBitmapState = tradeProofImageBitmap.state
                        // While Coil reports Loading, both the spinner and the still-empty image
                        // are emitted, stacked in the parent Column. The painter's state change
                        // then recomposes this section and the spinner goes away.
                        if (tradeProofImageBitmapState is AsyncImagePainter.State.Loading) {
                            val imageComposition by rememberLottieComposition(
                                LottieCompositionSpec.RawRes(R.raw.loading)
                            )
                            LottieAnimation(
                                composition = imageComposition,
                                modifier = Modifier.size(100.dp),
                                iterations = LottieConstants.IterateForever
                            )
                        }
                        Image(
                            painter = tradeProofImageBitmap,
                            contentDescription = null,
                            modifier = Modifier.size(130.dp)
                        )
                    }
                } else {
                    if (result.startsWith("http://") || result.isEmpty()) {
                        //Temp blank
                    } else {
                        val bitmapImage = decodeImage(result)
                        // Coil accepts the decoded Bitmap itself as the model, so this path
                        // involves no URL or file.
                        val painter = rememberAsyncImagePainter(bitmapImage)
                        Image(
                            painter = painter,
                            contentDescription = null,
                            modifier = Modifier.size(128.dp)
                        )
                    }
                }
                Spacer(modifier = Modifier.height(10.dp))
            }
            // askCameraPermissions stores IMAGE_TRADE_PROOF in settingImageFor, so the cropped
            // photo that eventually returns is written into tradeProofImage.
            Button(
                onClick = { askCameraPermissions(IMAGES.IMAGE_TRADE_PROOF) },
                modifier = (Modifier
                    .background(MaterialTheme.colors.onPrimary)
                    .height(45.dp)
                    .padding(top = 8.dp)
                    .wrapContentWidth())
            ) {
                Text(text = getString(R.string.fingpay_ekyc_tf_trade_proof_image))
            }
        }
        // Same preview rule as the trade proof above, bound to checkImage and checkImageEnabled.
        if (model.checkImageEnabled.value) {
            Spacer(modifier = Modifier.height(10.dp))
            model.checkImage.value?.let {
                    result ->
                if (result.startsWith("https://")) {
                    if (result.isNotEmpty()) {
                        val checkImageBitmap: AsyncImagePainter =
                            rememberAsyncImagePainter(result)
                        val checkImageBitmapState = checkImageBitmap.state
                        if (checkImageBitmapState is AsyncImagePainter.State.Loading) {
                            val imageComposition by rememberLottieComposition(
                                LottieCompositionSpec.RawRes(R.raw.loading)
                            )
                            LottieAnimation(
                                composition = imageComposition,
                                modifier = Modifier.size(100.dp),
                                iterations = LottieConstants.IterateForever
                            )
                        }
                        Image(
                            painter = checkImageBitmap,
                            contentDescription = null,
                            modifier = Modifier.size(130.dp)
                        )
                    }
                } else {
                    if (result.startsWith("http://") || result.isEmpty()) {
                        //Temp blank
                    } else {

                        val bitmapImage = decodeImage(result)
                        val painter = rememberAsyncImagePainter(bitmapImage)
                        Image(
                            painter = painter,
                            contentDescription = null,
                            modifier = Modifier.size(128.dp)
                        )
                    }
                }
                Spacer(modifier = Modifier.height(10.dp))
            }
            // IMAGE_CANCELLED_CHECK routes the cropped photo into checkImage through the crop
            // callback.
            Button(
                onClick = { askCameraPermissions(IMAGES.IMAGE_CANCELLED_CHECK) },
                modifier = (Modifier
                    .background(MaterialTheme.colors.onPrimary)
                    .height(45.dp)
                    .padding(top = 8.dp)
                    .wrapContentWidth())
            ) {
                Text(text = getString(R.string.fingpay_ekyc_tf_cancelled_check))
            }
        }
    }


    @Composable
    fun EKycFormAddress(model: EKycViewModel, context: Context) {
        val regex = remember { Regex("[a-zA-Z0-9 \\s]*") }

        Spacer(Modifier.height(10.dp))
        Text(
            text = context.getString(R.string.fingpay_ekyc_tf_merchant_address_title),
            fontSize = 16.sp
        )
        Spacer(Modifier.height(15.dp))
        TextField(
            model.address.value.toString(),
            modifier = Modifier.fillMaxWidth(),
            onValueChange = { it ->
                model.address.value = it
            }, label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_merchant_address)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text, imeAction = ImeAction.Done
            )
        )
        Spacer(Modifier.height(15.dp))
        TextField(
            model.address2.value.toString(),
            modifier = Modifier.fillMaxWidth(),
            onValueChange = { it ->
                model.address2.value = it
            }, label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_merchant_address_2)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text, imeAction = ImeAction.Done
            )
        )
        Spacer(Modifier.height(10.dp))
        StateSelection(model)
        Spacer(Modifier.height(10.dp))
        TextField(
            model.city.value.toString(),
            modifier = Modifier.fillMaxWidth(),
            onValueChange = { it ->
                model.city.value = it
            }, label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_merchant_city)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text, imeAction = ImeAction.Done
            )
        )
        Spacer(Modifier.height(10.dp))
        TextField(
            model.district.value.toString(),
            modifier = Modifier.fillMaxWidth(),
            onValueChange = { it ->
                model.district.value = it
            }, label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_merchant_district)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text, imeAction = ImeAction.Done
            )
        )
        Spacer(Modifier.height(10.dp))
        TextField(
            model.pincode.value.toString(),
            modifier = Modifier.fillMaxWidth(),
            onValueChange = { it ->
                model.pincode.value = it
            }, label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_merchant_pincode)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number, imeAction = ImeAction.Done
            )
        )
        Spacer(Modifier.height(10.dp))
    }

    @Composable
    fun EKycFormBankInfo(model: EKycViewModel, context: Context) {
        Text(
            text = context.getString(R.string.fingpay_ekyc_title_bank_info),
            fontSize = 16.sp
        )
        Spacer(Modifier.height(15.dp))
        TextField(
            model.companyBankAccountNumber.value.toString(),
            modifier = Modifier.fillMaxWidth(),
            onValueChange = { it ->
                model.companyBankAccountNumber.value = it
            }, label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_bank_ac_no)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text, imeAction = ImeAction.Done
            )
        )
        Spacer(Modifier.height(15.dp))
        TextField(
            model.bankIfsc.value.toString(),
            modifier = Modifier.fillMaxWidth(),
            onValueChange = { it ->
                model.bankIfsc.value = it
            }, label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_bank_ifsc)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text, imeAction = ImeAction.Done
            )
        )
        Spacer(Modifier.height(15.dp))
        TextField(
            model.companyBankName.value.toString(),
            modifier = Modifier.fillMaxWidth(),
            onValueChange = { it ->
                model.companyBankName.value = it
            }, label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_bank_name)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text, imeAction = ImeAction.Done
            )
        )
        Spacer(Modifier.height(15.dp))
        TextField(
            model.bankAccountName.value.toString(),
            modifier = Modifier.fillMaxWidth(),
            onValueChange = { it ->
                model.bankAccountName.value = it
            }, label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_bank_ac_name)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text, imeAction = ImeAction.Done
            )
        )
        Spacer(Modifier.height(15.dp))
        TextField(
            model.bankBranchName.value.toString(),
            modifier = Modifier.fillMaxWidth(),
            onValueChange = { it ->
                model.bankBranchName.value = it
            }, label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_bank_branch)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text, imeAction = ImeAction.Done
            )
        )
    }


    // The composable that draws the KYC document details form (Aadhar and PAN fields, their image
    // previews, the PIN and MATM serial inputs).
    @Composable
    fun EKycFormKycDetails(model: EKycViewModel, context : Context) {
        // Both patterns match the characters to remove. panRegex matches anything other than
        // uppercase letters, digits and whitespace, and aadharRegex anything other than digits and
        // whitespace. remember keeps one compiled Regex across recompositions.
        val panRegex = remember { Regex("[^A-Z0-9\\s]") }
        val aadharRegex = remember { Regex("[^0-9\\s]") }

        Text(context.getString(
            R.string.fingpay_ekyc_title_document_details
        ), fontSize = 16.sp)

        Spacer(modifier = Modifier.height(15.dp))
        // The regex keeps whitespace, so the two replace calls are what remove spaces and newlines
        // before take(12). Example: "1234 5678 9012 34" passes the regex unchanged, loses its
        // spaces to become "12345678901234", and take(12) stores "123456789012".
        TextField(value = model.aadhar.value.toString(), onValueChange = {
            var adhaarNumber = it.replace(aadharRegex, "")
            adhaarNumber = adhaarNumber.replace(" ", "")
            adhaarNumber = adhaarNumber.replace("\n", "").take(12)
            model.aadhar.value = adhaarNumber
        }, modifier = Modifier.fillMaxWidth(), label = {
            Text(
                context.getString(
                    R.string.fingpay_ekyc_tf_aadhaar_number
                )
            )
        },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done
            ))

        // Same three-way preview rule as the extra-condition images, written with null-safe
        // checks, and shown only while aadharFrontEnabled is on.
        if (model.aadharFrontEnabled.value) {
            Spacer(modifier = Modifier.height(10.dp))
            if (model.aadharFront.value != null) {
                val aadharFront = model.aadharFront.value
                if (aadharFront?.startsWith("https://") ?: false) {
                    if ((aadharFront?.length ?: 0) > 0) {
                        val painter = rememberAsyncImagePainter(aadharFront)
                        if (painter.state is AsyncImagePainter.State.Loading) {
                            LottieAnimation(
                                composition = rememberLottieComposition(
                                    spec = LottieCompositionSpec.RawRes(
                                        R.raw.loading
                                    )
                                ).value,
                                modifier = Modifier.size(100.dp),
                                iterations = LottieConstants.IterateForever
                            )
                        }

                        Image(
                            painter = painter,
                            contentDescription = null,
                            modifier = Modifier.size(130.dp)
                        )
                    }
                }else if (aadharFront?.startsWith("http://") != true && (aadharFront?.length ?: 0) > 0) {
                    aadharFront?.let {
                        val bitmapImage = decodeImage(it)
                        val painter = rememberAsyncImagePainter(bitmapImage)
                        Image(
                            painter = painter,
                            contentDescription = null,
                            modifier = Modifier.size(128.dp)
                        )
                    }
                }
                Spacer(modifier = Modifier.height(10.dp))
            }
            // Starts the camera flow with IMAGE_AADHAR_FRONT, so the cropped photo lands in
            // aadharFront, the value checkValidation tests when this flag is on.
            Button(
                onClick = {
                    askCameraPermissions(IMAGES.IMAGE_AADHAR_FRONT)
                }, modifier = Modifier
                    .background(MaterialTheme.colors.onPrimary)
                    .height(45.dp)
                    .padding(0.dp, top = 8.dp)
                    .wrapContentWidth()
            ) {
                Text(getString(R.string.fingpay_ekyc_tf_select_aadhar_front))
            }


        }
        Spacer(modifier = Modifier.height(10.dp))
        // Uppercasing comes first so that lowercase letters survive the filter, and take(10) runs
        // before the spaces are removed. Example: "abcde 1234f" becomes "ABCDE 1234F", take(10)
        // gives "ABCDE 1234", and removing the space stores "ABCDE1234", nine characters.
        TextField(value = model.pan.value.toString(), onValueChange = {
            model.pan.value = it.uppercase().replace(panRegex, "").take(10).replace(" ", "")
        }, modifier = Modifier.fillMaxWidth(), label = {
            Text(
                context.getString(
                    R.string.fingpay_ekyc_tf_pan_number
                )
            )
        },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done
            )
        )
        // The PAN image preview follows the same rule as the Aadhaar front image, bound to
        // panImage, and its button routes the crop result there through IMAGE_PAN.
        if (model.panImageEnabled.value) {
            Spacer(modifier = Modifier.height(10.dp))
            if (model.panImage.value != null) {
                val panImage = model.panImage.value
                if (panImage?.startsWith("https://") ?: false) {
                    if ((panImage?.length ?: 0) > 0) {
                        val painter = rememberAsyncImagePainter(panImage)
                        if (painter.state is AsyncImagePainter.State.Loading) {
                            LottieAnimation(
                                composition = rememberLottieComposition(
                                    spec = LottieCompositionSpec.RawRes(
                                        R.raw.loading
                                    )
                                ).value,
                                modifier = Modifier.size(100.dp),
                                iterations = LottieConstants.IterateForever
                            )
                        }

                        Image(
                            painter = painter,
                            contentDescription = null,
                            modifier = Modifier.size(130.dp)
                        )
                    }
                }else if (panImage?.startsWith("http://") != true && (panImage?.length ?: 0) > 0) {
                    panImage?.let {
                        val bitmapImage = decodeImage(it)
                        val painter = rememberAsyncImagePainter(bitmapImage)
                        Image(
                            painter = painter,
                            contentDescription = null,
                            modifier = Modifier.size(128.dp)
                        )
                    }
                }
                Spacer(modifier = Modifier.height(10.dp))
            }
            Button(
                onClick = {
                    askCameraPermissions(IMAGES.IMAGE_PAN)
                }, modifier = Modifier
                    .background(MaterialTheme.colors.onPrimary)
                    .height(45.dp)
                    .padding(0.dp, top = 8.dp)
                    .wrapContentWidth()
            ) {
                Text(getString(R.string.fingpay_ekyc_tf_select_pan))
            }
        }
        Spacer(modifier = Modifier.height(10.dp))
        // Once shown, the PIN field stays visible even after a PIN has been entered
        if(model.pin.value.toString().length == 0 || hidePinInput){
            hidePinInput = true
            // Hyphens are removed and the value is then cut to six characters. Done on the
            // keyboard runs the same validate-then-submit path as the bottom button.
            TextField(value = model.pin.value.toString(), onValueChange = {
                model.pin.value = it.replace("-", "")
                    .take(6)
            }, modifier = Modifier.fillMaxWidth(), label = {
                Text(
                    context.getString(
                        R.string.fingpay_ekyc_tf_pin
                    )
                )
            },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(
                    onDone = {
                        if (checkValidation()) model.submitKycDetails()
                    }
                )
            )
            Spacer(modifier = Modifier.height(10.dp))
        }
        // The field is shown only when the config flag is exactly true; a missing config or a null
        // flag hides it. The flag is read from the EKycApp singleton on every composition.
        if(EKycApp.getInstance().eKycConfig?.showMatmSerialNumberInput == true){
            Spacer(modifier = Modifier.height(10.dp))
            TextField(value = model.matmSerialNumber.value.toString(), onValueChange = {
                model.matmSerialNumber.value = it
            }, modifier = Modifier.fillMaxWidth(), label = {
                Text(
                    context.getString(
                        R.string.matm_serial_number
                    )
                )
            },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Text,
                    imeAction = ImeAction.Done
                )
            )


        }

        Spacer(modifier = Modifier.height(10.dp))
    }

    @Composable
    fun EKycFormPersonalInfo(model: EKycViewModel, context: android.content.Context) {
        // matches requires the whole input to fit, so any edit that adds a character outside ASCII
        // letters, whitespace and the digit 0 is dropped and the field keeps its previous text.
        // Example: "Abc" is stored, "Abc1" is ignored, and "Ab0" is stored.
        val alphabetRegex = remember { Regex("[a-zA-Z0\\s]*") }
        Text(
            text = context.getString(R.string.fingpay_ekyc_title_personal_details),
            fontSize = 16.sp,
        )
        Spacer(modifier = Modifier.height(15.dp))
        TextField(
            value = model.firstName.value.toString(),
            onValueChange = { firstName ->
                if (firstName matches alphabetRegex) {
                    model.firstName.value = firstName
                }
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_name_hint)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done,
            ),
        )
        Spacer(modifier = Modifier.height(10.dp))
        TextField(
            value = model.middleName.value.toString(),
            onValueChange = { middleName ->
                if (middleName matches alphabetRegex) {
                    model.middleName.value = middleName
                }
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_middlename_hint)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done,
            ),
        )
        Spacer(modifier = Modifier.height(10.dp))
        TextField(
            value = model.lastName.value.toString(),
            onValueChange = { lastName ->
                if (lastName matches alphabetRegex) {
                    model.lastName.value = lastName
                }
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_lastname_hint)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done,
            ),
        )
        Spacer(modifier = Modifier.height(10.dp))
        // Up to nine characters, any text is stored. At exactly ten it is stored only if all ten
        // are digits, and at eleven or more the edit is ignored. Example: "98765ab" is accepted,
        // "9876543210" is accepted, and "98765432101" leaves the previous value in place.
        TextField(
            value = model.phone.value.toString(),
            onValueChange = { phone ->
                if (phone.length == 10) {
                    if (phone.matches("[0-9]+".toRegex()))
                        model.phone.value = phone
                } else if (phone.length < 10) {
                    model.phone.value = phone
                }
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_phone_hint)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done,
            ),
        )
        Spacer(modifier = Modifier.height(10.dp))
    }

    @Composable
    fun EKycFormShopAddress(model: EKycViewModel, context: android.content.Context) {
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = context.getString(R.string.fingpay_ekyc_tf_merchant_shop_address_title),
            fontSize = 16.sp,
        )
        Spacer(modifier = Modifier.height(15.dp))
        TextField(
            value = model.shopAddress.value.toString(),
            onValueChange = { address ->
                model.shopAddress.value = address
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_shop_address_hint)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done,
            ),
        )
        Spacer(modifier = Modifier.height(15.dp))
        StateSelection(model, false)
        Spacer(modifier = Modifier.height(10.dp))
        TextField(
            value = model.shopCity.value.toString(),
            onValueChange = { city ->
                model.shopCity.value = city
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_city_hint)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done,
            ),
        )
        Spacer(modifier = Modifier.height(10.dp))
        TextField(
            value = model.shopDistrict.value.toString(),
            onValueChange = { district ->
                model.shopDistrict.value = district
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_district_hint)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done,
            ),
        )
        Spacer(modifier = Modifier.height(10.dp))
        // Same length rule as the phone field, with a limit of six: shorter text is stored as
        // typed, exactly six must be all digits, and longer text is ignored. Example: "56001" is
        // stored, "560001" is stored, and "5600011" is dropped.
        TextField(
            value = model.shopPincode.value.toString(),
            onValueChange = { pincode ->
                if (pincode.length == 6) {
                    if (pincode.matches("[0-9]+".toRegex())) {
                        model.shopPincode.value = pincode
                    }
                } else if (pincode.length < 6) {
                    model.shopPincode.value = pincode
                }
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_zipcode_hint)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done,
            ),
        )
        Spacer(modifier = Modifier.height(10.dp))
        // The extra 82dp equals the 50dp submit button plus its 16dp padding on each side, so the
        // last field can scroll clear of the button that showKycForm draws over the bottom of the
        // form.
        Spacer(modifier = Modifier.height(82.dp))
    }

    @Composable
    fun EKycFormShopDetails(model: EKycViewModel, context: android.content.Context) {
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = context.getString(R.string.fingpay_ekyc_tf_merchant_shop_details_title),
            fontSize = 16.sp,
        )
        Spacer(modifier = Modifier.height(10.dp))
        TextField(
            value = model.companyLegalName.value.toString(),
            onValueChange = { companyLegalName ->
                model.companyLegalName.value = companyLegalName
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_shop_legal_name_hint)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done,
            ),
        )
        Spacer(modifier = Modifier.height(10.dp))
        CompanyTypeSelection(model)
        Spacer(modifier = Modifier.height(10.dp))
        TextField(
            value = model.email.value.toString(),
            onValueChange = { email ->
                model.email.value = email
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = context.getString(R.string.fingpay_ekyc_tf_email_hint)) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Done,
            ),
        )
        Spacer(modifier = Modifier.height(10.dp))
    }

    @Composable
    fun Loading(modifier: Modifier = Modifier) {
        // The caller's modifier is applied before size(100.dp), so a size set by the caller
        // constrains this one from outside and takes precedence.
        val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.loading))
        LottieAnimation(
            composition = composition,
            modifier = modifier.size(100.dp),
            iterations = LottieConstants.IterateForever,
        )
    }


    @ExperimentalMaterialApi
    @Composable
    fun ShowRdServiceList(model: EKycViewModel) {
        // Three parallel lists are built from the same configured device list, so one index picks
        // the name, package and PID options of the same device.
        val rdServiceList =
            EKycApp.getInstance().eKycConfig.deviceList.map { it.name }
        val rdServicePackageList =
            EKycApp.getInstance().eKycConfig.deviceList.map { it.rdservicepackage }
        val rdServicePidOptionsList =
            EKycApp.getInstance().eKycConfig.deviceList.map { it.requestekyc }

        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Tapping a row sends the standard RD capture action straight to that device's
            // package, skipping the device-info step that startCaptureFingerPrint begins with.
            Text(
                text = "Select RD Service",
                modifier = Modifier.padding(16.dp),
                fontSize = 16.sp
            )
            Spacer(Modifier.height(15.dp))
            LazyColumn(
                Modifier.wrapContentHeight()
            ) {
                items(rdServiceList.size) { index ->
                    Text(
                        text = rdServiceList[index],
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Ask the chosen RD service app for a capture with its PID options
                                val intent = Intent("in.gov.uidai.rdservice.fp.CAPTURE")
                                intent.setPackage(rdServicePackageList[index])
                                intent.putExtra("PID_OPTIONS", rdServicePidOptionsList[index])
                                // The answer comes back as a capture result. No DEVICE_INFO is read
                                // on this route, so the capture's own device fields stand.
                                deviceInfo = DeviceInfo()
                                this@EKycActivity.startActivityForResult(intent, Constants.SCAN_CAPTURE_REQUEST)
                            }
                            .padding(16.dp)
                    )
                }
            }
        }
    }

    @Composable
    fun StateSelection(model: EKycViewModel, isMerchant: Boolean = true) {
        var expanded by remember { mutableStateOf(false) }
        val selection = if (isMerchant)
            model.merchantState.value.toString()
        else
            model.shopState.value.toString()

        val textFieldColor =  TextFieldDefaults.textFieldColors()
        val interactionSource = remember { MutableInteractionSource() }


        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(55.dp)
                .border(
                    BorderStroke(
                        1.dp,
                        textFieldColor.labelColor(
                            enabled = true,
                            error = false,
                            interactionSource = interactionSource
                        ).value
                    ),
                    MaterialTheme.shapes.small.copy(CornerSize(5.dp))
                ),
            contentAlignment = Alignment.Center
        ) {

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(55.dp)
                    // Tapping the field opens or closes the state menu
                    .clickable { expanded = !expanded }
                    .background(
                        TextFieldDefaults.textFieldColors().backgroundColor(true).value
                    )
                    .padding(8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {


                Text(
                    text = selection,
                    modifier = Modifier.padding(start = 8.dp, top = 0.dp, end = 8.dp, bottom = 0.dp),
                    fontSize = 18.sp,
                )

                Icon(
                    imageVector = Icons.Filled.ArrowDropDown,
                    contentDescription = ""
                )
                DropdownMenu(
                    expanded = expanded,
                    onDismissRequest = { expanded = false },
                    modifier = Modifier
                        .padding(8.dp)
                        .fillMaxWidth()
                ) {
                    // Each item is shown through toString(), and choosing one stores the item
                    // itself in the selected slot and then closes the menu.
                    model.stateList.forEach { item ->
                        DropdownMenuItem(onClick = {
                            if (isMerchant)
                                model.merchantState.value = item
                            else
                                model.shopState.value = item
                            expanded = false
                        }) {
                            Text(text = item.toString())
                        }
                    }
                }
            }
        }
    }

    @Composable
    fun VerifyOtpForm(model: EKycViewModel, context: Context) {
        val scrollState = rememberScrollState()
        Column(
            modifier = Modifier
                .verticalScroll(scrollState)
                .padding(16.dp)
                .wrapContentHeight()
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {

            Text(text = context.getString(R.string.fingpay_ekyc_title_enter_otp), fontSize = 16.sp)

            Spacer(modifier = Modifier.height(15.dp))

            TextField(
                value = model.otp.value.toString(),
                onValueChange = { newOtp ->
                    model.updateOtp(newOtp)
                },
                modifier = Modifier
                    .fillMaxWidth(),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(onDone = { model.verifyOtp() }),
                label = { Text(text = context.getString(R.string.fingpay_ekyc_title_enter_otp)) }
            )

            Spacer(
                modifier = Modifier
                    .height(82.dp)
            )


        }
    }


    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == IMAGES.CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
            // currentPhotoPath was set by createImageFile before the camera started. The camera
            // wrote through the FileProvider URI, but the crop screen is given a plain file URI
            // for the same file.
            val file = File(currentPhotoPath)
            // The cache file is announced to the media scanner before cropping starts.
            val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            mediaScanIntent.data = Uri.fromFile(file)
            sendBroadcast(mediaScanIntent)

            startCropImageWith(Uri.fromFile(file))

        }
        if (resultCode == RESULT_OK) {

            if (requestCode == Constants.SCAN_INFO_REQUEST) {
                val dnc = data?.getStringExtra("DNC")
                val dnr = data?.getStringExtra("DNR")
                val deviceInfo = data?.getStringExtra("DEVICE_INFO")
                val rdServiceInfo = data?.getStringExtra("RD_SERVICE_INFO")
                // Only the presence of the DNC or DNR extras matters, not their values. They are
                // checked before the RD service info, and each failure ends in a showMessage call,
                // not in finishing the activity.
                if (dnc != null) {
                    viewModel.showMessage("Error!", "Device Not Connected", false)
                } else if (dnr != null) {
                    viewModel.showMessage("Error!", "Device not registered", false)
                } else if (rdServiceInfo == null || rdServiceInfo.isEmpty()) {
                    viewModel.showMessage("Error!", "RD Service info empty", false)
                } else {
                    // The parsed RD service info only gates the flow: a null parse stops with a
                    // connect-device message, and otherwise its content is not used further here.
                    val rdServiceInfoBean = SplitXML().splitRDServiceInfo(rdServiceInfo)
                    if (rdServiceInfoBean != null) {
                        if (isValidString(deviceInfo)) {
                            // The fixed capture options are set on FormXML and turned into XML by
                            // formCaptureRequestXML.
                            val formXmlObj = FormXML()
                            formXmlObj.fCount = "1"
                            formXmlObj.fType = "2"
                            formXmlObj.format = "0"
                            formXmlObj.posh = "1"
                            formXmlObj.timeout = "15000"

                            formXmlObj.env = "P" //Add wadh in case of env "P"
                            formXmlObj.wadh =
                                "E0jzJ/P8UopUHAieZn8CKqS4WPMi5ZSYXgfnlfkWjrc="
                            // this.deviceInfo is the field, parsed here from the raw XML string
                            // held in the local deviceInfo, the same string isValidString checked
                            // above. The capture handler later reads the field.
                            this.deviceInfo = SplitXML().splitDeviceInfo(deviceInfo)

                            selectedCaptureXml = formXmlObj.formCaptureRequestXML()

                            // selectedCaptureXml was assigned just above, so the !! cannot fail
                            // here; an empty XML skips the capture without any message.
                            if (selectedCaptureXml!!.isNotEmpty()) {
                                //If capture XML is present, calling for the capture request
                                val captureIntent = Intent()

                                // A custom action, unlike the standard RD capture action used from
                                // the service list; whichever app handles it receives the built
                                // XML as PID_OPTIONS.
                                captureIntent.action = Constants.CUSTOM_ACTION_CAPTURE_FINGERPRINT
                                captureIntent.putExtra("PID_OPTIONS", selectedCaptureXml)
                                // The capture reply returns under SCAN_CAPTURE_REQUEST and is
                                // handled in the block below, within this same method.
                                startActivityForResult(captureIntent, Constants.SCAN_CAPTURE_REQUEST)
                            }
                        } else {
                            viewModel.showMessage("Error!", "No device info found", false)
                        }
                    } else {
                        viewModel.showMessage("Error!", "Please connect device", false)
                    }
                }
            }
            if (requestCode == Constants.SCAN_CAPTURE_REQUEST) {
                val pidXml = data?.getStringExtra("PID_DATA")
                isValidString(pidXml)
                // A null parse result ends in a message asking the user to scan the finger again.
                val captureResponse = SplitXML().splitCaptureResponse(pidXml)
                if (captureResponse != null) {

                    val sessionKey = captureResponse.getSessionKey()
                    val hmac = captureResponse.getHmac()
                    val pidData = captureResponse.getPiddata()

                    // Session key, HMAC and PID data must all be non-blank after trimming. If any
                    // one is blank, the capture's errInfo is shown as a toast instead of starting
                    // eKYC.
                    if (isValidString(sessionKey) && isValidString(
                            hmac
                        ) && isValidString(pidData)
                    ) {
                        //Handle the response data here
                        //If capture output response is good, send it for the eKYC request

                        if (isValidString(deviceInfo.dpId)) {
                            // Each non-blank field saved from the device-info step overrides the
                            // matching field parsed from the capture, and a blank one leaves the
                            // capture's own value in place.
                            captureResponse.dpID = deviceInfo.dpId
                        }
                        if (isValidString(deviceInfo.rdsId)) {
                            captureResponse.rdsID = deviceInfo.rdsId
                        }
                        if (isValidString(deviceInfo.rdsVer)) {
                            captureResponse.rdsVer = deviceInfo.rdsVer
                        }
                        if (isValidString(deviceInfo.dc)) {
                            captureResponse.dc = deviceInfo.dc
                        }
                        if (isValidString(deviceInfo.mi)) {
                            captureResponse.mi = deviceInfo.mi
                        }

                        if (isValidString(deviceInfo.mc)) {
                            captureResponse.mc = deviceInfo.mc
                        }
                        if (isValidString(deviceInfo.dpId)) {
                            captureResponse.dpID = deviceInfo.dpId
                        }
                        if (isValidString(deviceInfo.pidDatatype)) {
                            captureResponse.pidDatatype = deviceInfo.pidDatatype
                        }

                        // pidXml is forced non-null here, and the raw PID XML is passed along with
                        // the parsed and overlaid response.
                        viewModel.ekyc(captureResponse, pidXml!!)

                    } else {

                        //If capture output contains error, show its error info
                        val errInfo = captureResponse.errInfo
                        // errInfo is shown as returned by the parser, with no fallback text.
                        Toast.makeText(
                            this,
                            errInfo,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } else viewModel.showMessage("Error!", "Retry finger print scan", false)
            }
        }
        if (resultCode == RESULT_CANCELED) {
            Toast.makeText(
                this,
                getString(R.string.fingpay_ekyc_error_user_cancelled),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    @ExperimentalMaterialApi
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setDefaultNightMode is process-wide, so light mode also applies to the host app's
        // AppCompat activities; the theme below is given darkTheme = false as well.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        setContent {
            // The theme receives ekycTheme from the stored config, or null when none was stored,
            // and OnCreateContent is given this activity to build the screen.
            MicroATMEKYCTheme(darkTheme = false, EKycApp.instance.eKycConfig?.ekycTheme)
            {
                OnCreateContent(this@EKycActivity)
            }
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only grantResults[0], the CAMERA entry from askCameraPermissions' request array, decides
        // whether the camera starts; the storage results do not block it. An empty array, which
        // Android delivers when the request is interrupted, shows the combined-permission toast
        // instead.
        if (requestCode == IMAGES.CAMERA_PERM_CODE) {
            if (grantResults.isNotEmpty()) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Camera permission is required to use camera.", Toast.LENGTH_SHORT).show()
                    return
                }
                dispatchTakePictureIntent()
            } else {
                Toast.makeText(this, "Camera and Storage permission is required to use camera.", Toast.LENGTH_SHORT).show()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The string keys choose an image slot in the crop callback, and the Int codes tag requests:
     * CAMERA_REQUEST_CODE is matched in onActivityResult and CAMERA_PERM_CODE in
     * onRequestPermissionsResult.
     */
    object IMAGES {

        const val IMAGE_AADHAR_BACK = "aadhar_back"
        const val IMAGE_AADHAR_FRONT = "aadhar_front"
        const val IMAGE_PAN = "aadhar_pan"
        const val IMAGE_CANCELLED_CHECK = "cancelled_check"
        const val IMAGE_TRADE_PROOF = "trade_proof_business"

        const val CAMERA_REQUEST_CODE = 102
        const val CAMERA_PERM_CODE = 101
        const val STORAGE_REQUEST_CODE = 102
        const val GALLERY_REQUEST_CODE = 105


    }

    companion object {
        const val FAILED = "failed"
        const val SUCCESS = "success"
        const val INTENT_DATA: String = "intent_data"
        const val INTENT_RESULT: String = "intent_result"
        const val INTENT_STATUS: String = "intent_status"

        /**
         * Launch EKyc Activity with config.
         * Launches the activity, use this method to launch the activity.
         *
         * @param context The context
         * @param config The configuration
         * @param launcher The activity result launcher
         */
        fun launch(context: Context, config: EKycConfig, launcher: ActivityResultLauncher<Intent>) {
            // The config goes through the EKycApp singleton instead of the Intent, so it must be
            // set before the activity starts; dispatchTakePictureIntent reads it back from there.
            // A second launch replaces the earlier config, and launching EKycActivity any other
            // way leaves whatever config was set last. The MATM serial field check is another
            // such read, and the theme in onCreate a third.
            val application: EKycApp = EKycApp.getInstance()
            application.setEKycConfig(config)
            // The Intent carries no extras, so the settings come only from the stored config.
            // Launching through an ActivityResultLauncher delivers this activity's result to the
            // callback the caller registered with that launcher.
            val intent = Intent(context, EKycActivity::class.java)
            launcher.launch(intent)
        }
    }
}
