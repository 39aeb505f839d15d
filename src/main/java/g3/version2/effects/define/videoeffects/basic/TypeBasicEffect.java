package g3.version2.effects.define.videoeffects.basic;

/**
 * Effect identifiers grouped by the section comments below. Adding, removing or reordering
 * constants changes ordinal() and values() order, so anything that stores or indexes by ordinal
 * must be kept in step.
 */
public enum TypeBasicEffect {
    // Mở Đóng:
    // Hiệu ứng mở rộng ống kính từ trung tâm sang hai bên ảnh giống như phim điện ảnh
    CINEMA,
    HORIZONTAL_OPEN, // Hiệu ứng mở chiều ngang: Bắt đầu từ tâm ảnh và mở dần sang trái và phải
    MOVIE, // phim
    TO_COLOR, // Hiệu ứng chuyển về ảnh màu: chuyển ảnh từ gray scale về ảnh màu
    VERTICAL_OPEN, // Hiệu ứng mở chiều dọc: Mở dần của một ảnh từ tâm ảnh lên trên và xuống dưới
    WHITE_OUT, // Hiệu ứng trắng lóa:
    ZOOM_IN, // ảnh phóng to dần tới khi che hết màn hình

    // Phóng to
    ARROW_MAGNIFIER, // ảnh được khuếch đại bằng hình mũi tên
    MINI_ZOOM, // ảnh thu nhỏ lại trong 1 viền hình tròn
    ZOOM_LENS, // ống kính phóng to, liên tục phóng to ảnh với ống kính
    ZOOM_SLOW, // phóng to chậm,
    SCREENSHOT_MAGNIFIER, // ảnh được khuếch đại có màu
    MAGNIFIER, // ảnh được khuếch đại bằng hình tròn
    DASH_MAGNIFIER, // ảnh được khuếch đại viền nét đứt
    HEART_MAGNIFIER, // ảnh được khuếch đại bằng hình trái tim,

    // Hòa trộn:
    MIRROR, // Chiếu vào gương
    SHAKE, // rung, lắc, hiệu ứng hỗn loạn

    // Biến dạng:
    FADE_IN, // Hiệu ứng biến mất dần: ảnh mờ dần và biến mất
    FADE_OUT, // Hiệu ứng xuất hiện dần
    HAZY, // Hiệu ứng sương mù: ảnh như chìm trong sương mù dày đặc
    BLURRY_FOCUS, // Hiệu ứng hội tụ mờ
    BLUR_CLOSE, // Hiệu ứng đóng làm mờ ảnh hội tụ dần vào tâm
    PORTRAIT_OPEN, // Hiệu ứng mở chân dung: phóng to
    LANDSCAPE_CLOSE, // đóng dần theo khung cảnh ngang
    RECTANGLE, // hình chữ nhật
    FISHEYE, // Hiệu ứng ống kính mắt cá
    TO_BAND_W, // Hiệu ứng: Đen trắng
    BLINK, // nhấp nháy
    PULSE_BARS, // Hiệu ứng thanh nhịp, mỗi lần xuất hiện từng thanh
    GRID, // lưới
    CAMERA_FOCUS, // tập trung ống kính

    // mở rộng ảnh từ 2 phía to 4 phía: chiều ngang, chiều dọc, chiều ngang từ trung tâm, chiều dọc từ trung tâm
    HORIZONTAL_CLOSE, // Hiệu ứng đóng chiều ngang: thu ảnh từ hai bên vào giữa
    VERTICAL_CLOSE, // Hiệu ứng đóng chiều dọc: thu ảnh từ trên và dưới vào giữa

    THE_END, // kết thúc
    VIGNETTE, // Hiệu ứng làm tối
    SOFT, // nhẹ nhàng
    SLANTED_BLUR, // mờ chéo
    LOW_EXPOSURE, // Tiếp xúc thấp

    /**
     * The lone semicolon ends the constant list, so fields or methods can be added after it
     * without touching the constants.
     */
    ;
}
